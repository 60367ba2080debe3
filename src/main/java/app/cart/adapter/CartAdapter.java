/*
 * Shows an order's items in a RecyclerView as one row per item followed by a single total row. The
 * item rows change quantities directly on the shared order object through their add and remove
 * buttons. After each change they call back into removeItem. That method drops an item whose
 * quantity fell below one, saves the order through the injected store and refreshes the total row.
 * When the last item goes, it fires the empty callback. ViewType turns a row type id into its
 * layout and holder factory.
 */
package app.cart.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.analytics.Analytics;
import app.order.local.OrderModel;
import app.ui.adapter.BaseViewHolder;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action0;
import androidx.core.util.Consumer;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Shared with every holder and edited in place by the quantity buttons and removeItem; the
     * total row reads the same object, so its figures follow those edits on rebind.
     */
    private OrderDto order;
    /**
     * Only decides whether the note button is shown; the add and remove buttons work either way.
     */
    private boolean editable;
    private final Context context;

    /**
     * Set by the injection call in the constructor, so it is usable only after construction
     * returns; removeItem saves through it.
     */
    @Inject
    OrderModel orderStore;
    private Consumer<OrderItem> itemClickListener;
    private Consumer<OrderItem> noteClickListener;
    /**
     * Called with no null check when the order's item count reaches zero, so it must be set before
     * any quantity can drop to zero.
     */
    private Action0 emptyCallback;

    public CartAdapter(Context context, OrderDto order, boolean editable) {
        this.context = context;
        this.order = order;
        this.editable = editable;

        Application.getComponent().injectCartAdapter(this);
    }

    /**
     * Removes and saves the item only when its quantity is below one; otherwise it just refreshes
     * the total row, so an increment is not saved here.
     */
    private void removeItem(OrderItem item) {
        if (item.quantity < 1) {
            if (order.orderItems != null) {
                // The index is taken before removal because indexOf on the removed item would give
                // -1 and the removal animation would target the wrong row.
                final int position = order.orderItems.indexOf(item);
                order.orderItems.remove(item);
                orderStore.saveLocalOrder(order);
                notifyItemRemoved(position);

                if (order.getItemCount() == 0) {
                    emptyCallback.call();
                }
            }
        }
        // The total row is always the last position, counted after any removal: with 3 items and
        // one removed there are 3 rows, so position 2 is refreshed.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // One extra row for the total: 3 items give 4 rows, items at 0 to 2 and the total at 3.
        return order.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the item count is the total row, which keeps the single extra
        // row from getItemCount on TOTAL.
        if (position >= order.getItemCount()) {
            return ViewType.TOTAL.id;
        } else {
            return ViewType.ORDER_ITEM.id;
        }
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        holder.bind(order, position);
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewType type = ViewType.getById(viewType);
        // Inflated without attaching, because RecyclerView adds the row to the parent itself.
        final View v = LayoutInflater.from(context).inflate(type.layoutRes, parent, false);
        return type.getViewHolder(v, this);
    }

    public void setItemClickListener(Consumer<OrderItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setNoteClickListener(Consumer<OrderItem> noteClickListener) {
        this.noteClickListener = noteClickListener;
    }

    public void setEmptyCallback(Action0 emptyCallback) {
        this.emptyCallback = emptyCallback;
    }

    /**
     * Base for both row kinds; it keeps the adapter reference so the static holders can reach the
     * listeners, the editable flag and removeItem.
     */
    static abstract class CartViewHolder extends BaseViewHolder {
        protected final CartAdapter adapter;

        CartViewHolder(View itemView, CartAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        abstract void bind(OrderDto customerOrder, int position);
    }

    private static class ItemViewHolder extends CartViewHolder {
        TextView nameView;
        TextView placeholderView;
        TextView descriptionView;
        TextView noteView;
        TextView priceView;
        ImageView iconView;

        Button removeButton;
        Button addButton;
        ImageButton noteButton;
        TextView countView;
        private View clickArea;

        /**
         * Shared by the note button and the click area, so a tap on either blocks the other for
         * one second.
         */
        private long lastClickTime = 0;

        ItemViewHolder(View itemView, CartAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        protected void onInitView() {
            iconView = (ImageView) findView(R.id.icon);
            nameView = (TextView) findView(R.id.name);
            placeholderView = (TextView) findView(R.id.cart_iconPlaceholder);
            descriptionView = (TextView) findView(R.id.description);
            noteView = (TextView) findView(R.id.note);
            priceView = (TextView) findView(R.id.item_price);
            removeButton = (Button) findView(R.id.menuItemRemove);
            addButton = (Button) findView(R.id.menuItemAdd);
            countView = (TextView) findView(R.id.menuItemCount);
            noteButton = (ImageButton) findView(R.id.item_note);
            clickArea = findView(R.id.itemClickableArea);
        }

        @Override
        void bind(OrderDto customerOrder, int position) {
            // A null item list or null entry leaves the recycled row showing its old content.
            final OrderItem orderItem = customerOrder.orderItems != null ? customerOrder.orderItems.get(position) : null;

            if (orderItem == null) return;

            nameView.setText(orderItem.name);

            // The placeholder letter is the first character of the name, or empty for a null or
            // empty name.
            final String placeholderText = TextUtils.isEmpty(orderItem.name) ? "" : orderItem.name.substring(0, 1);
            placeholderView.setText(placeholderText);

            if (TextUtils.isEmpty(orderItem.description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                // The base price line comes first and the description follows on a new line.
                final String descriptionText = itemView.getContext().getString(R.string.base_price, FormatUtils.formatPriceNoSymbol(orderItem.localPrice)) + "\n" + orderItem.description;
                descriptionView.setText(descriptionText);
                descriptionView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(orderItem.note)) {
                noteView.setVisibility(View.GONE);
            } else {
                noteView.setText(orderItem.note);
                noteView.setVisibility(View.VISIBLE);
            }

            // The row price is the unit total times quantity, for example 2.50 × 3 shown as 7.50.
            priceView.setText(FormatUtils.formatPriceNoSymbol(orderItem.localTotalPrice.multiply(BigDecimal.valueOf(orderItem.quantity))));

            // When the icon still holds a bitmap, as a recycled row may, the placeholder view is
            // made visible again before the next load.
            if (iconView.getDrawable() != null && iconView.getDrawable() instanceof BitmapDrawable) {
                placeholderView.setVisibility(View.VISIBLE);
            }
            if (orderItem.image != null && orderItem.image.imageId != null) {
                ImageLoader
                        .loadCropped(orderItem.image.imageId, 70, true)
                        .placeholder(R.color.transparent)
                        .into(iconView, new PlaceholderTarget(placeholderView));
            } else {
                // Cancels any pending load and clears an image left from a recycled row.
                ImageLoader.getPicasso().cancelRequest(iconView);
                iconView.setImageDrawable(null);
            }
            countView.setText(String.valueOf(orderItem.quantity));

            // Listeners are set again on every bind so each one acts on the item now bound, not on
            // one from an earlier use of the row.
            addButton.setOnClickListener(v -> {
                orderItem.quantity = orderItem.quantity + 1;
                countView.setText(String.valueOf(orderItem.quantity));
                priceView.setText(FormatUtils.formatPriceNoSymbol(orderItem.localTotalPrice.multiply(BigDecimal.valueOf(orderItem.quantity))));
                removeButton.setEnabled(true);
                Analytics.logAddToCart(orderItem);
                // Quantity is at least one here, so this only refreshes the total row.
                adapter.removeItem(orderItem);
            });
            removeButton.setOnClickListener(v -> {
                // Decrementing stops at zero, so repeated taps never go negative; the remove event
                // is logged only for a real decrement.
                if (orderItem.quantity > 0) {
                    orderItem.quantity = orderItem.quantity - 1;
                    Analytics.logRemoveFromCart(orderItem);
                }
                if (orderItem.quantity == 0) {
                    removeButton.setEnabled(false);
                }
                countView.setText(String.valueOf(orderItem.quantity));
                priceView.setText(FormatUtils.formatPriceNoSymbol(orderItem.localTotalPrice.multiply(BigDecimal.valueOf(orderItem.quantity))));

                // At zero the item leaves the list and the order is saved; for example 1 → 0
                // removes the row.
                adapter.removeItem(orderItem);
            });

            noteButton.setVisibility(adapter.editable ? View.VISIBLE : View.GONE);
            noteButton.setOnClickListener(v -> {
                // Taps within 1000 ms of the last accepted tap are ignored: a tap at 5000 ms
                // blocks one at 5600 ms.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                if (adapter.noteClickListener != null) {
                    adapter.noteClickListener.accept(orderItem);
                }
            });

            clickArea.setOnClickListener(v -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                if (adapter.itemClickListener != null) {
                    adapter.itemClickListener.accept(orderItem);
                }
            });
        }
    }

    private static class TotalViewHolder extends CartViewHolder {
        TextView itemCountView;
        TextView priceView;

        TotalViewHolder(View itemView, CartAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        protected void onInitView() {
            itemCountView = (TextView) findView(R.id.totalItems);
            priceView = (TextView) findView(R.id.totalPrice);
        }

        @Override
        void bind(OrderDto customerOrder, int position) {
            // The plural form and the number shown both come from the order's total quantity.
            final String countText = adapter.context.getResources().getQuantityString(R.plurals.item, customerOrder.getTotalQuantity(), customerOrder.getTotalQuantity());
            itemCountView.setText(countText);
            final String formattedPrice = FormatUtils.formatPriceForStore(customerOrder.getItemsTotal(), customerOrder.store);
            priceView.setText(formattedPrice);
        }
    }

    /**
     * Each constant pairs a row layout with the holder that binds it.
     */
    enum ViewType {
        ORDER_ITEM(R.layout.store_li_order_item) {
            @Override
            CartViewHolder getViewHolder(View itemView, CartAdapter adapter) {
                return new ItemViewHolder(itemView, adapter);
            }
        },
        TOTAL(R.layout.store_li_order_amount) {
            @Override
            CartViewHolder getViewHolder(View itemView, CartAdapter adapter) {
                return new TotalViewHolder(itemView, adapter);
            }
        };

        public int id;

        private final int layoutRes;

        ViewType(int layoutRes) {
            this.layoutRes = layoutRes;
            // The counter sits in a nested class because enum constructors cannot read the enum's
            // own non-constant static fields; ids follow declaration order, ORDER_ITEM 0 and TOTAL
            // 1.
            this.id = IdCounter.counter++;
        }

        /**
         * Linear scan over the two constants; returns null for an id that no constant holds.
         */
        public static ViewType getById(int id) {
            for (ViewType viewType : ViewType.values()) {
                if (id == viewType.id) {
                    return viewType;
                }
            }
            return null;
        }

        abstract CartViewHolder getViewHolder(View itemView, CartAdapter adapter);

        private static class IdCounter {
            public static int counter = 0;
        }
    }
}
