/*
 * Shows stores in a grid or a list, with an optional trailing loader row for paging. Each store
 * row shows the name, photo, open state, distance, rating, address, service types and an optional
 * favorite marker. replaceItems swaps in a filter result, appendStores adds a page, updateStore
 * rebinds a changed store and setLoadingIndicator adds or drops the loader. Holders read adapter
 * state at bind time: sessionInfo for the distance, favoritesEnabled for the marker and showError
 * for the loader. The lookup from createSpanSizeLookup relies on setSpanCount having been given
 * the grid's span count, so the loader can span the full width.
 */
package app.cart.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.DistanceFormatter;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.menu.model.FilterResultCallback;
import app.storelist.presenter.StoreListPresenter;
import app.ui.base.BaseActivity;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.store.network.model.Address;
import com.mirotra.customer.core.store.network.model.ServiceType;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.BaseViewHolder> {
    private List<StoreListItem> items = new ArrayList();
    /**
     * Runs when the retry button in the loader row is tapped.
     */
    private final Action0 paginationRetry;
    /**
     * Receives favorite toggles from store rows.
     */
    private final StoreListPresenter storeActions;
    /**
     * Location from the last filter result. Distances are measured from it at bind time.
     */
    private PosLocation sessionInfo;
    /**
     * The loader holder reads this: true shows the error view and false shows the spinner.
     */
    private boolean showError;
    /**
     * Taken from the filter result. When false, store rows hide the favorite marker.
     */
    private boolean favoritesEnabled;
    /**
     * Width of the loader row in grid cells. It must match the grid's span count and starts at 1
     * for a single column.
     */
    private int spanCount = 1;

    public StoreListAdapter(StoreListPresenter storeActions, Action0 paginationRetry) {
        this.storeActions = storeActions;
        this.paginationRetry = paginationRetry;
    }

    /**
     * Rebinds the last row only if it is a loader. Because it reads the last row, the list must
     * hold at least one item.
     */
    private void refreshLoader() {
        if (((StoreListAdapter.StoreListItem) this.items.get(this.items.size() - 1)).type == StoreListAdapter.ItemType.LOADER) {
            this.notifyItemChanged(this.items.size() - 1);
        }

    }

    public int getItemCount() {
        return this.items.size();
    }

    public int getItemViewType(int position) {
        // The type's id is used as the view type, and onCreateViewHolder turns it back into a
        // type.
        return ((StoreListAdapter.StoreListItem) this.items.get(position)).type.id;
    }

    public void appendStores(List<Store> stores) {
        // A null list adds nothing, and the notify call then reports an empty range.
        List<StoreListItem> newBatch = new ArrayList();
        if(stores != null){
            for (Store s : stores) {
                newBatch.add(new StoreListItem(s));
            }
        }
        // The inserted range starts at the old size. For example, 20 rows plus 10 stores reports
        // positions 20 to 29. The stores go after the current last row, a loader included.
        int oldCount = this.getItemCount();
        this.items.addAll(newBatch);
        this.notifyItemRangeInserted(oldCount, newBatch.size());
    }

    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new StoreListAdapter.SpanSizeLookup();
    }

    /**
     * Replaces the store in every row whose store has the same storeId and rebinds that row.
     * Loader rows have no store and are skipped. If nothing matches, the list stays unchanged.
     */
    public void updateStore(Store store) {
        for(int i = 0; i < this.items.size(); ++i) {
            StoreListAdapter.StoreListItem holder = (StoreListAdapter.StoreListItem)this.items.get(i);
            if (holder.store != null && holder.store.storeId.equals(store.storeId)) {
                holder.store = store;
                this.notifyItemChanged(i);
            }
        }

    }

    public void onBindViewHolder(StoreListAdapter.BaseViewHolder holder, int position) {
        holder.bind((StoreListAdapter.StoreListItem)this.items.get(position));
    }

    public StoreListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StoreListAdapter.ItemType type = StoreListAdapter.ItemType.getById(viewType);
        // getById returns null for an id that no constant holds. The ids here come from
        // getItemViewType.
        return type.getViewHolder(LayoutInflater.from(parent.getContext()).inflate(type.layoutId, parent, false), this);
    }

    public void replaceItems(FilterResultCallback filterResultCallback) {
        // A new list replaces the old one, so any loader row is dropped. The location and
        // favorites setting are stored before the notify, so every rebind sees them.
        this.items = new ArrayList();
        this.sessionInfo = filterResultCallback.location;
        this.favoritesEnabled = filterResultCallback.favorites;
        List<Store> stores = filterResultCallback.stores;
        if (stores != null) {
            for (Store store : stores) {
                this.items.add(new StoreListItem(store));
            }
        }

        this.notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        boolean oldState = this.showError;
        // showError takes the passed value, and the loader is rebound only when it changes.
        this.showError = loading;
        if (oldState != loading) {
            this.refreshLoader();
        }

    }

    public void setSpanCount(int spanCount) {
        // The value is only stored. SpanSizeLookup reads it on each call, so a new value affects
        // layouts computed afterwards.
        this.spanCount = spanCount;
    }

    /**
     * Does nothing on an empty list. It appends a loader when one is requested and the last row is
     * not a loader. When none is requested it removes a trailing loader if there is one.
     */
    public void setLoadingIndicator(boolean visible) {
        if (this.items.size() > 0) {
            if (visible && ((StoreListAdapter.StoreListItem)this.items.get(this.items.size() - 1)).type != StoreListAdapter.ItemType.LOADER) {
                this.items.add(new StoreListItem());
                this.notifyItemInserted(this.items.size() - 1);
            } else if (!visible) {
                int index = this.items.size() - 1;
                StoreListAdapter.StoreListItem item = (StoreListAdapter.StoreListItem)this.items.get(index);
                if (item.type == StoreListAdapter.ItemType.LOADER) {
                    this.items.remove(item);
                    this.notifyItemRemoved(index);
                }
            }
        }

    }

    private static class LoaderViewHolder extends StoreListAdapter.BaseViewHolder {
        private View loadingView;
        private View errorView;
        private final StoreListAdapter adapter;

        LoaderViewHolder(View view, StoreListAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        protected void onInitView() {
            this.loadingView = this.findView(R.id.loading_ui);
            this.errorView = this.findView(R.id.loading_error);
            // Wired once per holder, since every loader row uses the same callback.
            this.setClickListenerById(R.id.pagination_tryAgain, (v) -> {
                this.adapter.paginationRetry.call();
            });
        }

        public void bind(StoreListAdapter.StoreListItem item) {
            // 4 and 0 are View.INVISIBLE and View.VISIBLE, so exactly one of the spinner and the
            // error view shows while both keep their space.
            if (this.adapter.showError) {
                this.loadingView.setVisibility(4);
                this.errorView.setVisibility(0);
            } else {
                this.errorView.setVisibility(4);
                this.loadingView.setVisibility(0);
            }

        }
    }

    private static class StoreListItem {
        /**
         * A loader row has no store. updateStore can replace the store of a store row.
         */
        final StoreListAdapter.ItemType type;
        Store store;

        StoreListItem() {
            this.type = StoreListAdapter.ItemType.LOADER;
        }

        StoreListItem(Store store) {
            this.store = store;
            this.type = StoreListAdapter.ItemType.STORE;
        }
    }

    public static class StoreViewHolder extends StoreListAdapter.BaseViewHolder {
        protected TextView nameView;
        private TextView placeholderView;
        private ImageView photoView;
        private ImageView favoriteView;
        private TextView destinationView;
        private RatingBar ratingBar;
        private TextView addressView;
        private TextView openInfoView;
        private View dineInView;
        private View takeoutView;
        private View deliveryView;
        private View serviceTypeView;
        private final StoreListAdapter adapter;

        StoreViewHolder(View view, StoreListAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        protected void onInitView() {
            this.nameView = (TextView)this.findView(R.id.store_name);
            this.placeholderView = (TextView)this.findView(R.id.store_placeholderText);
            this.photoView = (ImageView)this.findView(R.id.store_photo);
            this.favoriteView = (ImageView)this.findView(R.id.store_favoriteMarker);
            this.destinationView = (TextView)this.findView(R.id.store_destination);
            this.ratingBar = (RatingBar)this.findView(R.id.store_ratingBar);
            this.addressView = (TextView)this.findView(R.id.store_address);
            this.openInfoView = (TextView)this.findView(R.id.store_openInfo);
            this.deliveryView = this.findView(R.id.store_delivery);
            this.takeoutView = this.findView(R.id.store_takeout);
            this.dineInView = this.findView(R.id.store_dineIn);
            this.serviceTypeView = this.findView(R.id.service_type);
        }

        @SuppressLint("SetTextI18n")
        public void bind(StoreListAdapter.StoreListItem item) {
            this.nameView.setText(item.store.name);
            // The store name must not be empty here, because substring(0, 1) throws otherwise.
            this.placeholderView.setText(item.store.name.substring(0, 1));
            // The open state drives both the label and the checkmark tint below.
            boolean isOpen = item.store.isOpenNow(null);
            this.openInfoView.setText(isOpen ? R.string.store_open : R.string.store_closed);
            if (this.adapter.favoritesEnabled) {
                this.favoriteView.setSelected(item.store.isFavorite);
                // Red for a favorite, light grey otherwise.
                Drawable favoriteIcon = DrawableHelper.tintDrawableResource(R.drawable.ic_favorite_new, item.store.isFavorite ? android.R.color.holo_red_light : R.color.grey_light);
                this.favoriteView.setImageDrawable(favoriteIcon);
                // The tap only asks the presenter for the opposite of the current state. The row
                // shows the new state once the store in it is replaced, for example through
                // updateStore.
                this.favoriteView.setOnClickListener((v) -> {
                    this.adapter.storeActions.setStoreFavorite(item.store, !item.store.isFavorite);
                });
                this.favoriteView.setVisibility(View.VISIBLE);
            } else {
                this.favoriteView.setVisibility(View.GONE);
            }

            Drawable resource = DrawableHelper.tintDrawableResource(R.drawable.ic_checkmark_small, isOpen ? R.color.accent : R.color.secondary);
            this.openInfoView.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
            this.itemView.setOnClickListener((v) -> {
                // The row's context is cast to BaseActivity, so the list must be hosted in such an
                // activity.
                ActivityLauncher.openStoreMenu((BaseActivity)this.itemView.getContext(), item.store.storeId);
            });
            // A photo is loaded only when an image id is present. The transparent placeholder and
            // error images leave nothing drawn while loading or after a failure.
            if (item.store.image != null && !TextUtils.isEmpty(item.store.image.imageId)) {
                RequestCreator request = ImageLoader.loadCroppedNoDensity(item.store.image.imageId, 234, true);
                request.placeholder(R.color.transparent);
                request.error(R.color.transparent);
                request.into(this.photoView);
            } else {
                // Cancelling stops a pending load, started for a store this recycled holder showed
                // before, from filling the view later.
                ImageLoader.getPicasso().cancelRequest(this.photoView);
                this.photoView.setImageDrawable(null);
            }

            Float distance = item.store.getDistanceTo(this.adapter.sessionInfo);
            // With no distance the text is hidden with INVISIBLE, so it keeps its space in the
            // layout.
            if (distance == null) {
                this.destinationView.setVisibility(View.INVISIBLE);
            } else {
                this.destinationView.setVisibility(View.VISIBLE);
                this.destinationView.setText(DistanceFormatter.formatDistance(distance, this.itemView.getContext()));
            }

            // The store rating is scaled by the star count. For example, 0.8 with 5 stars gives
            // 4.0.
            float rating = item.store.rating * (float)this.ratingBar.getNumStars();
            this.ratingBar.setRating(rating);
            Address address = item.store.address;
            if (address != null) {
                this.addressView.setText(FormatUtils.formatStoreAddress(address));
            }

            // Runs after the favorites block, so the aggregator setting can still hide the
            // favorite marker.
            if (Application.getComponent().getAppState().isAggregator()) {
                this.serviceTypeView.setVisibility(View.VISIBLE);
                this.favoriteView.setVisibility(this.adapter.favoritesEnabled ? View.VISIBLE : View.GONE);
            } else {
                this.serviceTypeView.setVisibility(View.GONE);
                this.favoriteView.setVisibility(View.GONE);
            }

            // Each service badge shows only when the store has that service type and the type is
            // enabled. A missing type hides the badge just as a disabled one does.
            ServiceType dineIn = item.store.getServiceType(OrderDto.OrderType.DINE_IN);
            if (dineIn != null && dineIn.enabled) {
                this.dineInView.setVisibility(View.VISIBLE);
            } else {
                this.dineInView.setVisibility(View.GONE);
            }

            ServiceType takeOut = item.store.getServiceType(OrderDto.OrderType.TAKE_OUT);
            if (takeOut != null && takeOut.enabled) {
                this.takeoutView.setVisibility(View.VISIBLE);
            } else {
                this.takeoutView.setVisibility(View.GONE);
            }

            ServiceType delivery = item.store.getServiceType(OrderDto.OrderType.DELIVERY);
            if (delivery != null && delivery.enabled) {
                this.deliveryView.setVisibility(View.VISIBLE);
            } else {
                this.deliveryView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Common parent that lets onBindViewHolder call bind for both row types.
     */
    abstract static class BaseViewHolder extends app.ui.adapter.BaseViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }

        abstract void bind(StoreListAdapter.StoreListItem item);
    }

    enum ItemType {
        STORE(R.layout.store_li) {
            @Override
            public StoreListAdapter.BaseViewHolder getViewHolder(View view, StoreListAdapter adapter) {
                return new StoreViewHolder(view, adapter);
            }
        },
        LOADER(R.layout.loading_li) {
            @Override
            public StoreListAdapter.BaseViewHolder getViewHolder(View view, StoreListAdapter adapter) {
                return new StoreListAdapter.LoaderViewHolder(view, adapter);
            }
        };

        public final int layoutId;
        /**
         * Set in the constructor from a counter in a nested class, since an enum constructor
         * cannot read the enum's own static fields. STORE gets 0 and LOADER 1.
         */
        public int id;

        public abstract StoreListAdapter.BaseViewHolder getViewHolder(View view, StoreListAdapter adapter);

        public static StoreListAdapter.ItemType getById(int viewType) {
            for (StoreListAdapter.ItemType type : values()) {
                if (viewType == type.id) {
                    return type;
                }
            }

            return null;
        }

        ItemType(int layoutId) {
            this.layoutId = layoutId;
            this.id = StoreListAdapter.ItemType.IdCounter.nextId++;
        }

        private static class IdCounter {
            public static int nextId = 0;
        }
    }

    private class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            StoreListAdapter.ItemType type = ((StoreListAdapter.StoreListItem)StoreListAdapter.this.items.get(position)).type;
            // For example, with spanCount 3 a loader row fills all 3 cells while each store takes
            // 1, so the loader sits on a line of its own.
            return type == StoreListAdapter.ItemType.LOADER ? StoreListAdapter.this.spanCount : 1;
        }
    }
}
