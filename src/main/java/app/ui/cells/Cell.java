/*
 * Describes one row kind for a RecyclerView: which items it claims, its layout, and how to build
 * and bind its holder. CellRegistry uses the view-type id to map an adapter view type back to the
 * cell.
 */
package app.ui.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Cell<T, VH extends RecyclerView.ViewHolder> {
    protected View inflateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    public abstract int getLayoutId();

    /**
     * In PagingCellAdapter, item may be null, for placeholders or out-of-range positions.
     */
    public abstract boolean matchesItem(int position, Object item);

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(@NonNull VH holder, @NonNull T item);

    public abstract int getViewType();
}
