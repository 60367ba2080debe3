/*
 * Lists stores as rows whose text combines the store name, its address, an optional distance from
 * the user and a closed notice for the chosen order type and time. setStores wraps each Store in a
 * StoreRow and refreshes the whole list, and each row's type picks its layout and holder through
 * StoreItemType. Tapping a row reports the store as highlighted, and tapping its info icon reports
 * it as chosen. Both events go to the host obtained from the fragment at construction.
 */
package app.order.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BaseViewHolder;
import app.model.Address;
import app.common.util.DistanceFormatter;
import app.common.util.FeatureToggle;
import app.common.util.FormatUtils;
import app.client.mobile.core.common.util.span.SpanBuilder;
import app.client.mobile.core.common.util.span.TextStyle;
import app.order.fragment.StoreListFragment;

import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreItemViewHolder> {
    private final StoreListFragment host;
    private List<StoreRow> stores = new ArrayList<>();
    /**
     * Order type filter value, turned into an order type when opening hours are checked.
     */
    private final String filterValue;
    /**
     * Time to check opening hours for; null means now.
     */
    private final Date date;
    /**
     * Receives the highlight and choose events from rows; taken from host.getHost2() once, in the
     * constructor.
     */
    private final StoreListFragment.StoreListHost filter;

    public StoreListAdapter(StoreListFragment host, String type, Date date) {
        super();

        this.host = host;
        this.filterValue = type;
        this.date = date;
        this.filter = host.getHost2();
    }

    //----------- RecyclerView.Adapter methods (start) --------------

    @Override
    public void onBindViewHolder(StoreItemViewHolder holder, int position) {
        StoreRow si = stores.get(position);
        holder.bind(si);
    }

    @Override
    public int getItemCount() {
        return this.stores.size();
    }

    /**
     * Row type ordinals double as view types and are turned back into types by StoreItemType.get.
     */
    @Override
    public int getItemViewType(int position) {
        return stores.get(position).type.ordinal();
    }

    @Override
    public StoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StoreItemType t = StoreItemType.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(t.layoutId, parent, false);
        StoreItemViewHolder h = t.createViewHolder(view, this);
        return h;
    }


    /**
     * Replaces all rows in one step and calls notifyDataSetChanged, so every visible row is
     * rebound.
     */
    public void setStores(List<Store> firstPage) {
        List<StoreRow> storeRows = new ArrayList<>();
        for (Store store : firstPage) {
            storeRows.add(StoreRow.fromStore(store));
        }
        stores = storeRows;

        notifyDataSetChanged();
    }


    public enum StoreItemType {
        /** Single store */
        STORE(R.layout.store_li_store_select) {
            @Override
            public StoreItemViewHolder createViewHolder(View view, StoreListAdapter adapter) {
                return new StoreViewHolder(view, adapter);
            }
        };

        private static StoreItemType[] cValues = values();

        /**
         * Index lookup by ordinal; an ordinal outside the constants throws
         * ArrayIndexOutOfBoundsException.
         */
        public static StoreItemType get(int ordinal) {
            return cValues[ordinal];
        }

        public int layoutId;

        StoreItemType(int resId) {
            this.layoutId = resId;
        }

        /**
         * The base version returns null; STORE overrides it with its own holder.
         */
        public StoreItemViewHolder createViewHolder(View view, StoreListAdapter adapter) {
            return null;
        }
    }

    public static class StoreRow {
        public Store store;
        public StoreItemType type;

        public StoreRow(StoreItemType type) {
            this.type = type;
        }

        public static StoreRow fromStore(Store s) {
            StoreRow si = new StoreRow(StoreItemType.STORE);
            si.store = s;
            return si;
        }
    }

    public static class StoreItemViewHolder extends BaseViewHolder {
        protected final StoreListAdapter adapter;
        /**
         * Row from the latest bind, which the click listeners read at click time.
         */
        protected StoreRow store;

        public StoreItemViewHolder(View view, StoreListAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        public void bind(StoreRow store) {
            this.store = store;
        }
    }

    public static class StoreViewHolder extends StoreItemViewHolder {
        private TextView nameText;
        private ImageView infoIcon;

        public StoreViewHolder(View view, StoreListAdapter adapter) {
            super(view, adapter);

            // Both listeners read the store field when tapped, so they report the store from the
            // latest bind.
            view.setOnClickListener(v -> adapter.filter.onStoreHighlighted(store.store));

            infoIcon.setOnClickListener(v -> adapter.filter.onStoreChosen(store.store));
        }

        /**
         * Returns null when the store is open for the order type at the given time. A null date
         * checks the current time and yields the closed-now text. A given date yields the
         * closed-at text followed by that time, formatted as time only.
         */
        private String closedStatusText(Store store, String orderTypeFilter, Date date) {
            final boolean isNow = date == null;
            if (date == null) {
                date = new Date();
            }

            boolean isOpen = store.isOpenForServiceType(date, OrderDto.OrderType.fromFilterValue(orderTypeFilter));
            if (isOpen) {
                return null;
            }

            if (isNow) {
                return itemView.getContext().getString(R.string.store_closed_now);
            } else {
                return itemView.getContext().getString(R.string.store_closed_at) + " " + FormatUtils.formatTimeOnly(date);
            }
        }

        @Override
        protected void onInitView() {
            this.nameText = (TextView) this.findView(R.id.store_name);
            this.infoIcon = (ImageView) this.findView(R.id.info_icon);
        }

        @Override
        public void bind(StoreRow s) {
            super.bind(s);

            Store store = s.store;
            // The first line is the store name, with the store's URL id appended when the feature
            // toggle is on; the address follows on the next line in a light style with the text
            // color.
            SpanBuilder name = new SpanBuilder()
                    .append(store.name + (FeatureToggle.isEnabled() ? " " + store.getIdForUrl() : "") + "\n")
                    .setStyle(TextStyle.create(itemView.getContext(), "sans-serif-light", 0, R.color.text_color))
                    .append(FormatUtils.formatStoreAddress(store.address)).endStyle();

            Address yourAddress = adapter.host.getUserLocation();

            // A null user address passes null, and the distance line is added only when a distance
            // comes back.
            Float distanceMeters = store.getDistanceTo(yourAddress != null ? yourAddress.toLocation() : null);
            if (distanceMeters != null) {
                name.append("\n" + DistanceFormatter.formatDistance(distanceMeters, itemView.getContext()));
            }

            String closedText = closedStatusText(store, adapter.filterValue, adapter.date);
            if (closedText != null && !closedText.isEmpty()) {
                // Without a distance line, the newline puts the closed notice on its own line
                // after the address; with one, the notice follows the distance after a space.
                if (distanceMeters == null) closedText = "\n" + closedText;
                // The closed notice is set in a bold medium style with the closed text color.
                name.setStyle(TextStyle.create(itemView.getContext(), "sans-serif-medium", Typeface.BOLD,
                        R.color.text_closed)).append(" " + closedText);
            }

            nameText.setText(name.build());
        }
    }
}
