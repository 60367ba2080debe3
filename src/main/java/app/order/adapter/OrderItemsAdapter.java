/*
 * Turns a list of promo groups into a flat list of rows: a header for each group, followed by one
 * row per free menu item. The user raises or lowers each item's quantity with plus and minus
 * buttons. Each row's type picks its layout and view holder through the OrderItemType enum. Button
 * clicks go through updateCounter, which writes the new quantity into the promo group, refreshes
 * the holder's counter and button states, and then notifies the optional CountChangeListener.
 */
package app.order.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BaseViewHolder;
import app.common.util.ImageLoader;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.order.network.dto.PromoGroup;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

public class OrderItemsAdapter extends RecyclerView.Adapter<OrderItemsAdapter.OrderItemViewHolder> {
    /**
     * Flat rows built by setItems; adapter positions index straight into this list.
     */
    private List<OrderRow> items = new ArrayList<>();
    Context context;
    /**
     * Optional; called after every quantity change made through the buttons.
     */
    public CountChangeListener listener;


    public OrderItemsAdapter(List<PromoGroup> promoGroups, Context context) {
        this.context = context;
        setItems(promoGroups);
    }

    @Override
    public void onBindViewHolder(OrderItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the id returned by getItemViewType, so it maps back to the row type whose
        // layout and holder are created here.
        OrderItemType item = OrderItemType.getById(viewType);
        View view = LayoutInflater.from(context).inflate(item.layoutRes, parent, false);
        OrderItemViewHolder h = item.getViewHolder(view, this);
        return h;
    }

    /**
     * For group A with two items and group B with one, the rows are A header, A item, A item, B
     * header, B item, five in all. The list is replaced without notifying observers, so a caller
     * that changes items after the adapter is attached must notify it.
     */
    public void setItems(List<PromoGroup> promoGroups) {
        List<OrderRow> rows = new ArrayList<>();
        for (PromoGroup promoGroup : promoGroups) {
            rows.add(new OrderRow(promoGroup));
            for (MenuItem2 freeItem : promoGroup.menuItems) {
                rows.add(new OrderRow(promoGroup, freeItem));
            }
        }
        this.items = rows;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).type.id;
    }

    enum OrderItemType {
        PROMO_NAME(0, R.layout.order_promo_header) {
            @Override
            OrderItemViewHolder getViewHolder(View v, OrderItemsAdapter adapter) {
                return new PromoNameViewHolder(v, adapter);
            }
        },
        FREE_ITEM(1, R.layout.order_add_free_item) {
            @Override
            OrderItemViewHolder getViewHolder(View v, OrderItemsAdapter adapter) {
                return new FreeItemViewHolder(v, adapter);
            }
        };

        /**
         * Cached once so getById does not allocate a fresh values array on every lookup.
         */
        private static OrderItemType[] cValues = values();

        /**
         * Linear scan over the constants; an id that matches none returns null.
         */
        public static OrderItemType getById(int id) {
            for (OrderItemType item : cValues) {
                if (id == item.id)
                    return item;
            }
            return null;
        }

        public final int id;
        private final int layoutRes;

        OrderItemType(int id, int layoutRes) {
            this.id = id;
            this.layoutRes = layoutRes;
        }

        /**
         * Each constant supplies the holder type that matches its layout.
         */
        abstract OrderItemViewHolder getViewHolder(View view, OrderItemsAdapter adapter);
    }

    public static class PromoNameViewHolder extends OrderItemViewHolder {
        OrderItemsAdapter adapter3;
        TextView promoNameText, maxQuantityText;

        PromoNameViewHolder(View v, OrderItemsAdapter adapter) {
            super(v, adapter);
            this.adapter3 = adapter;
        }

        @Override
        protected void onInitView() {
            promoNameText = (TextView) findView(R.id.promo_name_text_view);
            maxQuantityText = (TextView) findView(R.id.promo_max_quantity);
        }

        @Override
        public void bind(OrderRow order) {
            promoNameText.setText(order.order.promoName);
            // Shows the group's maximum item count through the max_items format string.
            maxQuantityText.setText(Application.getInstance().getResources().getString(R.string.max_items, order.order.maxItemsQuantity));
        }
    }

    static class FreeItemViewHolder extends OrderItemViewHolder {
        ImageView icon;
        Button addButton;
        Button removeButton;
        TextView countText, nameText, auxLabel, placeholderText;
        View counterView;

        OrderItemsAdapter adapter2;

        FreeItemViewHolder(View view, OrderItemsAdapter adapter) {
            super(view, adapter);
            adapter2 = adapter;
        }

        @Override
        protected void onInitView() {
            icon = (ImageView) findView(R.id.modifier_icon);
            addButton = (Button) findView(R.id.commonModifierAdd);
            removeButton = (Button) findView(R.id.commonModifierRemove);
            countText = (TextView) findView(R.id.modifiersCount);
            nameText = (TextView) findView(R.id.item_name);
            auxLabel = (TextView) findView(R.id.aux_label);
            placeholderText = (TextView) findView(R.id.modifier_placeholder);
            counterView = findView(R.id.counter);

            // Each button passes the current quantity plus or minus one; row is read at click
            // time, so it is the row from the latest bind.
            addButton.setOnClickListener(v -> adapter2.updateCounter(this, row, row.freeItem.quantity + 1));
            removeButton.setOnClickListener(v -> adapter2.updateCounter(this, row, row.freeItem.quantity-1));
        }

        private OrderRow row;

        @Override
        public void bind(OrderRow row) {
            // A null row leaves the holder showing whatever it held before.
            if (row == null) return;

            this.row = row;

            String text = row.freeItem.name;
            nameText.setText(text);
            // The placeholder shows the first character of the name, or nothing when the name is
            // empty or null.
            String character = TextUtils.isEmpty(text) ? "" : text.substring(0, 1);
            placeholderText.setText(character);
            countText.setText(String.valueOf(row.freeItem.quantity));

            // A non-null maximum shows the label. A null maximum means no limit, so the counter is
            // shown and the label is made invisible while still keeping its space.
            if (row.freeItem.maxItemsQuantity != null) {
                auxLabel.setVisibility(View.VISIBLE);

                // A maximum of 0 hides the counter and says the item is not available; any other
                // value shows the counter and the limit.
                if (row.freeItem.maxItemsQuantity == 0) {
                    counterView.setVisibility(View.GONE);
                    auxLabel.setText(adapter2.context.getResources().getString(R.string.not_available));
                } else {
                    counterView.setVisibility(View.VISIBLE);
                    auxLabel.setText(auxLabel.getResources().getString(R.string.max_items, row.freeItem.maxItemsQuantity));
                }

                // Plus stays enabled only while the quantity is below the maximum: with a maximum
                // of 3, quantity 2 enables it and quantity 3 disables it.
                if (row.freeItem.maxItemsQuantity > row.freeItem.quantity) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }

            } else {
                counterView.setVisibility(View.VISIBLE);
                auxLabel.setVisibility(View.INVISIBLE);
            }

            // Minus is enabled only above zero, so a row bound at quantity 0 cannot be lowered
            // from its button.
            removeButton.setEnabled(row.freeItem.quantity > 0);

            // If the icon still holds a bitmap from an earlier load, the placeholder text is made
            // visible.
            if (icon.getDrawable() != null
                    && icon.getDrawable() instanceof BitmapDrawable) {
                placeholderText.setVisibility(View.VISIBLE);
            }

            Image image = row.freeItem.image;
            String imageId = image != null ? image.imageId : null;
            if (imageId != null) {
                // Requests a cropped 70 pixel image with a transparent placeholder;
                // PlaceholderTarget receives the placeholder text view.
                int sizePx = 70;
                RequestCreator req = ImageLoader.loadCropped(imageId, sizePx, true);
                req.placeholder(R.color.transparent);
                req.into(icon, new PlaceholderTarget(
                        placeholderText));
            } else {
                // Cancels any pending load and clears any image left from a recycled row.
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }
        }
    }

    /**
     * One adapter row: a group header when freeItem is null, otherwise a free item of the group.
     * The constructor used sets type to match.
     */
    private static class OrderRow {
        public PromoGroup order;
        public MenuItem2 freeItem;
        public OrderItemType type;

        OrderRow(PromoGroup order) {
            this.order = order;
            this.type = OrderItemType.PROMO_NAME;
        }

        /**
         * Equality stays object identity, as in Object.
         */
        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        OrderRow(PromoGroup order, MenuItem2 freeItem) {
            this.order = order;
            this.freeItem = freeItem;
            this.type = OrderItemType.FREE_ITEM;
        }

    }

    public interface CountChangeListener{
        public void onCountChanged();
    }

    abstract static class OrderItemViewHolder extends BaseViewHolder {
        protected final OrderItemsAdapter adapter;

        public OrderItemViewHolder(View view, OrderItemsAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        public abstract void bind(OrderRow r);
    }

    /**
     * newQuantity is checked against the item's maximum first: with a maximum of 2 and quantity 1,
     * a plus click passes 2, and 2 <= 2 disables plus. The promo group then applies the quantity
     * by menu item id. After that call, the count text and minus button are refreshed from
     * freeItem.quantity, so they show what the group stored rather than newQuantity.
     */
    private void updateCounter(FreeItemViewHolder holder, OrderRow item, int newQuantity) {
        Integer maxQuantity = item.freeItem.maxItemsQuantity;
        if (maxQuantity != null && maxQuantity <= newQuantity) {
            holder.addButton.setEnabled(false);
        } else {
            holder.addButton.setEnabled(true);
        }

        item.order.applySelectedQuantity(item.freeItem.menuItemId, newQuantity);

        holder.countText.setText(String.valueOf(item.freeItem.quantity));
        holder.removeButton.setEnabled(item.freeItem.quantity > 0);

        // The listener is told last, after the holder already shows the new count.
        if (listener != null) {
            listener.onCountChanged();
        }
    }

}
