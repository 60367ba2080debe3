/*
 * PagedListAdapter that adds one footer row after the paged items whenever the load state is
 * non-null and not SUCCESS. View types, holder creation and binding go through a CellRegistry
 * built from the subclass's cells plus LoadingCell. The footer's index always equals
 * super.getItemCount(). setLoadState compares footer presence before and after an update to choose
 * an insert, a remove or a change notification. Ids come from each item's text hash.
 */
package app.ui.cells;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppLogger;
import app.model.Labeled;
import app.ui.adapter.OnItemSelectedListener;

import androidx.paging.PagedListAdapter;

import com.mirotra.customer.core.common.network.NetworkState;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingCellAdapter<Item extends Labeled> extends PagedListAdapter<Item, RecyclerView.ViewHolder> {
    protected abstract String getLogTag();

    protected abstract List<Cell> createCells();

    @NonNull
    private final CellRegistry cellRegistry;
    protected final OnItemSelectedListener config;
    private NetworkState loadState;
    /**
     * Read at bind time, so changing it does not rebind an existing footer.
     */
    public Runnable retryAction;

    protected PagingCellAdapter(@NonNull DiffUtil.ItemCallback<Item> diffCallback, OnItemSelectedListener config) {
        super(diffCallback);
        this.config = config;
        // Stable ids must be enabled before any observer registers, which is why it is done in the
        // constructor.
        setHasStableIds(true);
        // createCells runs inside this constructor, before subclass constructor bodies, so it must
        // not rely on subclass fields.
        List<Cell> cells = new ArrayList<>(createCells());
        // Appended last, so the subclass's cells are checked first.
        cells.add(new LoadingViewHolder.LoadingCell());
        this.cellRegistry = new CellRegistry(cells);
    }

    @Override
    public int getItemCount() {
        // Example: 20 loaded items with RUNNING state gives 21 rows, and the footer is at index
        // 20.
        return super.getItemCount() + (hasLoadingFooter() ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        Item item = getItemAt(position);
        // Null items, such as placeholders, get -1. Items with equal text share an id.
        return item != null ? item.getText().hashCode() : -1L;
    }

    @Override
    public int getItemViewType(int position) {
        return cellRegistry.getCellForItem(position, getItemAt(position)).getViewType();
    }

    @Nullable
    public final Item getItemAt(int position) {
        // The footer is subtracted so that size equals the paged item count. With 20 items and a
        // footer, position 20 is not a paged item.
        int size = getItemCount();
        if (hasLoadingFooter()) {
            --size;
        }
        if (position >= 0 && size > position) {
            // PagedListAdapter.getItem may return null for a placeholder and triggers loading
            // around that position.
            return getItem(position);
        } else if (isLoadingPosition(position)) {
            // The footer position yields the state object itself, which LoadingCell.matchesItem
            // recognises.
            return (Item) loadState;
        } else {
            AppLogger.warn(getLogTag(), position + " position is out of bounds " + size);
            return null;
        }
    }

    public boolean isLoadingPosition(int position) {
        return hasLoadingFooter() && position == getItemCount() - 1;
    }

    protected boolean hasLoadingFooter() {
        // Both null and SUCCESS mean there is no footer.
        return loadState != null && loadState != NetworkState.SUCCESS;
    }

    public void setLoadState(@Nullable NetworkState newLoadState) {
        NetworkState prevState = this.loadState;
        final boolean hadExtraRow = hasLoadingFooter();
        this.loadState = newLoadState;
        final boolean hasExtraRow = hasLoadingFooter();
        // Example with 20 items. Going from null to RUNNING inserts at 20. RUNNING to FAILED keeps
        // the footer and changes row 20. FAILED to SUCCESS removes row 20.
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (hasExtraRow && prevState != newLoadState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer bypasses the registry's bindViewHolder and is bound with the adapter's own
        // state and retry action.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).bind(loadState, retryAction);
        } else {
            Item item = getItemAt(position);
            cellRegistry.getCellForItem(position, item).bindViewHolder(holder, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each view type maps back to the cell that produced it. An unknown type throws in
        // CellRegistry.
        return cellRegistry.getCellForViewType(viewType).createViewHolder(viewGroup);
    }
}
