/*
 * Turns one OrderModel into the rows of an order-details RecyclerView and keeps them up to date.
 * buildRows flattens the model into a list of RowItem values in a fixed display order, adding each
 * optional section only when the order has data for it. It then diffs the new list against the
 * current one with DiffUtil and dispatches fine-grained change notifications. RowType maps each
 * row kind to a view-type id, a layout and a view-holder factory. Each holder binds one RowItem
 * and forwards taps to the OrderView callbacks. The adapter's expanded flag is shared with the
 * status row, whose tap toggles it to show or hide the status-history rows.
 */
package app.order.adapter;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.common.utils.ApiLocator;
import app.common.helpers.DimenUtils;
import app.ui.adapter.BaseViewHolder;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.order.model.OrderModel;
import order.presenter.OrderView;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.order.network.dto.FreeOrderItem;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItemDetails;
import com.mirotra.customer.core.order.network.dto.OrderService;
import com.mirotra.customer.core.order.network.dto.OrderStatusInfo;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Only two places assign rows: the constructor and buildRows. buildRows always replaces the whole
 * list, and DiffUtil works out the notifications from the difference. Because of this, rows must
 * not be edited in place, or the next diff would compare a list against itself.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    /**
     * Used to inflate row layouts in onCreateViewHolder, and by holders through adapter.context to
     * resolve strings, plurals, colors and drawables.
     */
    private Context context;
    /**
     * Callback into the owning view. buildRows asks isActive whether to show the store row.
     * Holders send taps to setEditable, showMessage, refreshDetails and refreshOrderView.
     */
    private OrderView actions;
    /**
     * Current snapshot that getItemCount, getItemViewType and onBindViewHolder read. It is swapped
     * for a new list on every rebuild.
     */
    private List<RowItem> rows;
    /**
     * The last model passed to the constructor or setOrder. toggleExpanded rebuilds from this
     * field, so it must hold the latest order for a toggle to show current data.
     */
    private OrderModel order;
    /**
     * Whether the status-history rows are listed. It is not reset by setOrder, so a new order
     * keeps the open or closed state. OrderStatusViewHolder reads it to choose which arrow
     * animation to play.
     */
    private boolean expanded = false;

    public OrderAdapter(OrderModel data, Context context, OrderView actions) {
        this.context = context;
        this.actions = actions;
        // Must be set before buildRows runs, because the diff callback reads rows as the old list.
        // An empty old list makes the first diff report every new row as inserted.
        rows = new ArrayList<>();
        this.order = data;
        // The first build goes through the same diff path as later updates. The result is a single
        // insertion of all rows, starting at position zero.
        buildRows(data);
    }

    /**
     * Collects the rows into a fresh list, in the order they appear on screen, then diffs that
     * list against the old one. Example: an inactive, collapsed order with two items and no
     * optional data gives seven rows. These are ORDER_TYPE, ORDER_STATUS, PAYMENT_STATUS,
     * TOTAL_WITHOUT_TAXES (because the taxes are null), ITEMS_HEADER, and two ITEM rows.
     */
    private void buildRows(OrderModel data) {
        List<RowItem> newRows = new ArrayList<>();

        // The order-type row is always first. It carries the table, the delivery address and the
        // store address together, so its holder can choose the detail text from the order type
        // alone. data.store has to be non-null at this point.
        newRows.add(new RowItem(data.orderType, data.table, data.deliveryAddress, data.store.address));
        // The store row appears only when the owning view reports itself active, and it sits
        // directly under the order type.
        if(actions.isActive()) {
            newRows.add(new RowItem(data.store));
        }
        // The status summary row carries the whole history so its holder can tell whether the
        // history can be expanded (more than one entry). It also carries the history entry that
        // matches the current status, whose timestamp becomes the detail line.
        newRows.add(new RowItem(data.orderStatus, data.orderStatusHistory, data.findStatusHistory(data.orderStatus)));
        // History rows are inserted right after the summary row, and only while expanded. Toggling
        // adds or removes exactly this block, which DiffUtil reports as a range insert or remove.
        if (expanded) {
            // building statuses history
            List<OrderStatusInfo> history = data.getSortedStatusHistory();
            // Each entry is paired with the entry before it in sorted order, and the last entry
            // gets hideReason set. Example with three entries h0, h1, h2: the rows are (h0, null,
            // false), (h1, h0, false) and (h2, h1, true).
            for (int i = 0; i < history.size(); i++) {
                newRows.add(new RowItem(history.get(i), i > 0 ? history.get(i - 1) : null, i == history.size() - 1));
            }
        }

        // building status notes
        OrderStatusInfo latestStatus = data.getLatestStatus();
        // A null or empty reason on the latest status adds no row. Otherwise the reason becomes a
        // separate highlighted notes row.
        if (latestStatus != null && !TextUtils.isEmpty(latestStatus.reason)) {
            newRows.add(new RowItem(latestStatus.reason, RowType.STATUS_NOTES));
        }

        // building order time
        if (data.isAvailableForDelivery()) {
            // The time row is included only when the order reports itself available for delivery.
            // The holder labels it by order type and shows an "as soon as possible" text when the
            // time is null.
            newRows.add(new RowItem(data.orderType, data.deliveryTime));
        }

        // building store expected time/warning messages
        if (data.hasExpectedTime()) {
            // The expected-time row and the warning row are gated independently, so an order can
            // show both, one or neither.
            newRows.add(new RowItem(data.expectedTime, data.expectedIntervalInMinutes));
        }
        if (data.hasActiveWarning()) {
            newRows.add(new RowItem(data.expectedWarningMessage));
        }

        // building points section
        if (data.canUsePointsForPayment()) {
            // Shows how many points the order spent. The row is included only when the model
            // allows paying with points.
            newRows.add(new RowItem(data.pointsSpent));
        }

        // building party size
        if (data.partySize != null && data.partySize > 0) {
            // The null check runs first, so the unboxing in the comparison never sees null. A
            // party size of zero or less adds no row.
            newRows.add(new RowItem(data.partySize, RowType.PARTY_SIZE));
        }

        // building notes
        if (!TextUtils.isEmpty(data.note)) {
            // TextUtils.isEmpty treats null and "" alike, so either one skips the notes row.
            newRows.add(new RowItem(data.note, RowType.NOTES));
        }

        // building promo codes
        if (data.shouldShowPromoCodes()) {
            // The promo row is shown only when the order has promo codes or can take one, and it
            // lists the promo codes.
            newRows.add(RowItem.promoRow(data.getPromoCodes()));
        }

        // The payment row is always present, whatever the payment state.
        newRows.add(new RowItem(data.paymentStatus, data.paymentType));

        // building change from
        if (data.changeFrom != null && data.changeFrom.compareTo(BigDecimal.ZERO) > 0) {
            // compareTo ignores scale, so a change amount of 0.00 counts as zero here. Only
            // strictly positive amounts produce a row.
            newRows.add(new RowItem(data.changeFrom, data.store));
        }

        // building review
        if (data.hasReview()) {
            // The REVIEW row carries only the vote. hasReview gates it, so orderReview is
            // dereferenced only when that check passes.
            newRows.add(RowItem.reviewRow(data.orderReview.vote));
        }

        // hide the taxes row when the order has no taxes
        if (data.totalTaxes == null || data.totalTaxes.compareTo(BigDecimal.ZERO) == 0) {
            // compareTo against ZERO means taxes of 0.00 or 0 both pick the layout without a taxes
            // line. Only a non-zero amount such as 1.25 picks the TOTAL layout.
            newRows.add(new RowItem(data.amount, data.subTotal, data.totalDiscounts, data.tips, data.pointsSpent, data.pointsEarned, data.store));
        } else {
            newRows.add(new RowItem(data.amount, data.subTotal, data.totalTaxes, data.totalDiscounts, data.tips, data.pointsSpent, data.pointsEarned, data.store));
        }

        // building service fee and surcharge
        if (data.serviceFee != null || data.surcharge != null) {
            // The row appears when either charge is present. Its holder shows the missing one as
            // zero.
            newRows.add(new RowItem(data.serviceFee, data.surcharge, data.store));
        }

        // building services
        if (data.serviceItems != null && !data.serviceItems.isEmpty()) {
            // The services header is added only when there is at least one service, and one
            // SERVICE_ITEM row follows for each service.
            newRows.add(new RowItem());
            for (OrderService serviceItem : data.serviceItems) {
                newRows.add(new RowItem(serviceItem, data.store));
            }
        }

        // building items
        newRows.add(new RowItem(data.orderItems));
        for (OrderItemDetails item: data.orderItems) {
            newRows.add(new RowItem(item, data.store));
        }

        // building gifts
        List<FreeOrderItem> selectedFreeOrderItems = data.selectedFreeOrderItems;
        // A null list and an empty list both skip the gifts section.
        if (selectedFreeOrderItems != null && selectedFreeOrderItems.size() > 0) {
            // size() returns an int, so overload resolution picks the RowItem(int) gifts-header
            // constructor rather than RowItem(Integer). The count is the number of gift entries,
            // not the sum of their quantities: entries with quantities 3 and 1 give a count of 2.
            newRows.add(new RowItem(data.selectedFreeOrderItems.size()));
            for (FreeOrderItem gift : data.selectedFreeOrderItems) {
                // Each gift is turned into an OrderItemDetails, so it reuses the ITEM row and its
                // holder. Unit and line prices are set to zero, and the gift's quantity is copied
                // over.
                OrderItemDetails item = new OrderItemDetails();
                item.name = gift.name;
                item.price = BigDecimal.ZERO;
                item.qty = gift.quantity;
                item.totalPrice = BigDecimal.ZERO;
                // The modifier lists are empty rather than unset, so the item summary has no
                // modifiers to list.
                item.commonModifiersInfo = new ArrayList<>();
                item.relatedModifiersInfo = new ArrayList<>();

                newRows.add(new RowItem(item, data.store));
            }
        }

        // calculateDiff runs synchronously and reads rows as the old list, so it has to finish
        // before rows is reassigned. Reassigning first would diff the new list against itself and
        // report no changes.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // Size of the list currently shown.
                return rows.size();
            }

            @Override
            public int getNewListSize() {
                // Size of the list just built.
                return newRows.size();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Contents match only under full equality of the row, so any changed field
                // rebinds the row in place.
                return rows.get(oldItemPosition).equals(newRows.get(newItemPosition));
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // DiffUtil asks for row identity first and asks about contents only for pairs it
                // considers the same row.
                RowItem rowItem = rows.get(oldItemPosition);
                RowItem newRowItem = newRows.get(newItemPosition);
                // Identity is decided by contentsMatch, not by equals. A row whose fields changed
                // therefore counts as the same row with new contents, and is rebound in place
                // rather than removed and inserted.
                return rowItem.contentsMatch(newRowItem);
            }
        });

        // Set before dispatching, because the notifications make RecyclerView call getItemCount
        // and onBindViewHolder, and those calls must already see the new list.
        rows = newRows;
        // Turns the computed insert, remove, move and change operations into notifyItem calls on
        // this adapter.
        result.dispatchUpdatesTo(this);
    }

    /**
     * Flips the flag and rebuilds from the same order. Only the history block differs. The summary
     * row compares equal, so it is not rebound, which is why its holder starts the arrow animation
     * itself on tap.
     */
    private void toggleExpanded() {
        expanded = !expanded;
        buildRows(order);
    }

    @Override
    public int getItemCount() {
        // Count of the current snapshot, which only changes through buildRows.
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row type's sequential id. onCreateViewHolder turns that id back into a
        // RowType.
        return rows.get(position).type.id;
    }

    public OrderModel getOrder() {
        // Returns the model the rows were last built from.
        return order;
    }

    /**
     * Replaces the model and diffs against the rows on screen, so unchanged rows are not rebound.
     * The expanded state carries over.
     */
    public void setOrder(OrderModel newOrder) {
        order = newOrder;
        buildRows(order);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // Binding simply passes the row value on; all display logic lives in the holder chosen for
        // the row's type.
        holder.bind(rows.get(position));
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Linear lookup of the view-type id. It yields null when no constant has that id.
        RowType type = RowType.getById(viewType);
        // attachToRoot is false, so RecyclerView attaches the inflated view itself, while the
        // parent still supplies layout parameters.
        View view = LayoutInflater.from(context).inflate(type.layoutRes, parent, false);
        // The constant's own factory builds the matching holder and hands it this adapter.
        return type.getViewHolder(view, this);
    }

    /**
     * Value object for one row. Each constructor sets the row type plus only the fields that type
     * needs; the rest keep their defaults of null, zero or false. equals covers the fields so
     * DiffUtil can spot any change, while contentsMatch decides which old and new rows are the
     * same row.
     */
    private static class RowItem {
        /**
         * Fixed at construction. It picks the view type, layout and holder for the row.
         */
        private final RowType type;
        private  OrderDto.OrderType orderType;
        private  Table tableNumber;
        private  Address deliveryAddress;
        /**
         * Fully qualified because the imported name Address already refers to the profile type
         * used for deliveryAddress.
         */
        private  com.mirotra.customer.core.store.network.model.Address storeAddress;
        private OrderItemDetails item;
        private Date time;
        private OrderStatusInfo currentStatus;
        private OrderStatusInfo previousStatus;
        private OrderDto.OrderStatus orderProgress;
        private OrderDto.PaymentStatus paymentState;
        private OrderDto.PaymentType paymentMethod;
        private List<OrderStatusInfo> statusHistory;
        private String statusNotes;
        /**
         * Spent points on the ORDER_POINTS row. The TOTAL and TOTAL_WITHOUT_TAXES rows also fill
         * it, from their points argument.
         */
        private Integer points;
        private Integer rating;
        private List<String> promoCodes;
        private Integer pointsSpent;
        private BigDecimal total;
        private BigDecimal subtotal;
        private BigDecimal taxes;
        private BigDecimal serviceFee;
        private BigDecimal surcharge;
        private BigDecimal discount;
        private BigDecimal tips;
        private OrderService service;
        private StoreDetails store;
        private String busyMessage;
        private Date expectedTime;
        private Integer waitMinutes;
        /**
         * Used only by the items and gifts headers. It is a primitive, so other rows compare as
         * zero.
         */
        private int count;
        private Integer partySize;
        private String notes;
        private BigDecimal changeFrom;

        /**
         * Set only on the newest STATUS_CHANGE row, where the holder then leaves the status reason
         * out.
         */
        private boolean hideReason;

        RowItem(RowType type) {
            this.type = type;
        }

        /**
         * A static factory, because a RowItem(Integer) constructor already exists for points and a
         * second constructor with the same signature would not compile.
         */
        private static RowItem reviewRow(Integer rating) {
            RowItem rowItem = new RowItem(RowType.REVIEW);
            rowItem.rating = rating;
            return rowItem;
        }

        /**
         * Named factory for the promo row; the list of codes is stored as given.
         */
        private static RowItem promoRow(List<String> promoCodes) {
            RowItem item = new RowItem(RowType.PROMO_CODES);
            item.promoCodes = promoCodes;
            return item;
        }

        /**
         * Row identity for DiffUtil. Rows that carry neither a service nor an item match on type
         * alone, so an old TOTAL row and a new TOTAL row count as the same row. Service rows also
         * need equal services, and item rows need item.matchesContent. A null on one side only
         * makes the rows differ.
         */
        boolean contentsMatch(RowItem rowItem) {
            // First clause: this row has a service and it is not equal to the other's. Second
            // clause: this row has none but the other row does.
            if ((service != null && !service.equals(rowItem.service)) || service == null && rowItem.service != null) {
                return false;
            } else if ((item != null && !item.matchesContent(rowItem.item)) || item == null && rowItem.item != null) {
                return false;
            } else return type == rowItem.type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses getClass rather than instanceof, so only exact RowItem instances compare equal.
            if (o == null || RowItem.class != o.getClass()) return false;

            RowItem otherItem = (RowItem) o;
            if (hideReason != otherItem.hideReason) {
                return false;
            }
            if (count != otherItem.count) {
                return false;
            }
            if (!Objects.equals(rating, otherItem.rating)) {
                return false;
            }
            // Services are compared with isEqualIncludingAmount here, while contentsMatch uses
            // plain equals. This lets an amount change rebind the row without changing its
            // identity.
            if ((service != null && !service.isEqualIncludingAmount(otherItem.service)) || (service == null && otherItem.service != null)) {
                return false;
            }
            if (orderType != otherItem.orderType) {
                return false;
            }
            // Null-safe equality: two nulls are equal, and a null against a value is not. The
            // remaining field checks use the same pattern.
            if (time != null ? !time.equals(otherItem.time): otherItem.time != null) {
                return false;
            }
            if (!Objects.equals(expectedTime, otherItem.expectedTime) || !Objects.equals(waitMinutes, otherItem.waitMinutes)) {
                return false;
            }
            if (!Objects.equals(busyMessage, otherItem.busyMessage)) {
                return false;
            }
            if (tableNumber != null ? !tableNumber.equals(otherItem.tableNumber) : otherItem.tableNumber != null) {
                return false;
            }
            if (deliveryAddress != null ? !deliveryAddress.equals(otherItem.deliveryAddress) : otherItem.deliveryAddress != null) {
                return false;
            }
            if (storeAddress != null ? !storeAddress.equals(otherItem.storeAddress) : otherItem.storeAddress != null) {
                return false;
            }
            if (partySize != null ? !partySize.equals(otherItem.partySize) : otherItem.partySize != null) {
                return false;
            }
            // BigDecimal.equals also compares scale, so 5.0 and 5.00 count as different here and
            // only cause a rebind.
            if (changeFrom != null ? !changeFrom.equals(otherItem.changeFrom) : otherItem.changeFrom != null) {
                return false;
            }
            if (!Objects.equals(promoCodes, otherItem.promoCodes)) {
                return false;
            }
            if (paymentState != otherItem.paymentState) {
                return false;
            }
            if (paymentMethod != otherItem.paymentMethod) {
                return false;
            }
            if (orderProgress != otherItem.orderProgress) {
                return false;
            }
            if (statusHistory != null ? !statusHistory.equals(otherItem.statusHistory) : otherItem.statusHistory != null) {
                return false;
            }
            if (currentStatus != null ? !currentStatus.equals(otherItem.currentStatus) : otherItem.currentStatus != null) {
                return false;
            }
            if (previousStatus != null ? !previousStatus.equals(otherItem.previousStatus) : otherItem.previousStatus != null) {
                return false;
            }
            if (statusNotes != null ? !statusNotes.equals(otherItem.statusNotes) : otherItem.statusNotes != null) {
                return false;
            }
            if (notes != null ? !notes.equals(otherItem.notes) : otherItem.notes != null) {
                return false;
            }
            if (points != null ? !points.equals(otherItem.points) : otherItem.points != null) {
                return false;
            }
            if (pointsSpent != null ? !pointsSpent.equals(otherItem.pointsSpent) : otherItem.pointsSpent != null) {
                return false;
            }
            if (store != null ? !store.equals(otherItem.store) : otherItem.store != null) {
                return false;
            }
            // Amounts are compared with equals rather than compareTo, so a change in scale alone
            // also counts as a change.
            if (total != null ? !total.equals(otherItem.total) : otherItem.total != null) {
                return false;
            }
            if (serviceFee != null ? !serviceFee.equals(otherItem.serviceFee) : otherItem.serviceFee != null) {
                return false;
            }
            if (surcharge != null ? !surcharge.equals(otherItem.surcharge) : otherItem.surcharge != null) {
                return false;
            }
            if (subtotal != null ? !subtotal.equals(otherItem.subtotal) : otherItem.subtotal != null) {
                return false;
            }
            if (taxes != null ? !taxes.equals(otherItem.taxes) : otherItem.taxes != null) {
                return false;
            }
            if (discount != null ? !discount.equals(otherItem.discount) : otherItem.discount != null) {
                return false;
            }
            if (tips != null ? !tips.equals(otherItem.tips) : otherItem.tips != null) {
                return false;
            }

            // The item check uses full equals, unlike the matchesContent test used for identity.
            if (item != null ? !item.equals(otherItem.item) : otherItem.item != null) {
                return false;
            }

            // Two rows of different types never compare equal, even when all their other fields
            // match.
            return type == otherItem.type;
        }

        @Override
        public int hashCode() {
            int result = rating != null ? rating.hashCode() : 0;
            result = 31 * result + (service != null ? service.hashCode() : 0);
            result = 31 * result + (orderType != null ? orderType.hashCode() : 0);
            result = 31 * result + (time != null ? time.hashCode() : 0);
            result = 31 * result + (tableNumber != null ? tableNumber.hashCode() : 0);
            result = 31 * result + (deliveryAddress != null ? deliveryAddress.hashCode() : 0);
            result = 31 * result + (storeAddress != null ? storeAddress.hashCode() : 0);
            result = 31 * result + (promoCodes != null ? promoCodes.hashCode() : 0);
            result = 31 * result + (paymentState != null ? paymentState.hashCode() : 0);
            result = 31 * result + (paymentMethod != null ? paymentMethod.hashCode() : 0);
            result = 31 * result + (orderProgress != null ? orderProgress.hashCode() : 0);
            result = 31 * result + (partySize != null ? partySize.hashCode() : 0);
            result = 31 * result + (changeFrom != null ? changeFrom.hashCode() : 0);
            result = 31 * result + (statusHistory != null ? statusHistory.hashCode() : 0);
            result = 31 * result + (currentStatus != null ? currentStatus.hashCode() : 0);
            result = 31 * result + (previousStatus != null ? previousStatus.hashCode() : 0);
            // A boolean adds 1 or 0, so hideReason changes the hash without needing a boxed value.
            result = 31 * result + (hideReason ? 1 : 0);
            result = 31 * result + (statusNotes != null ? statusNotes.hashCode() : 0);
            result = 31 * result + (notes != null ? notes.hashCode() : 0);
            result = 31 * result + (points != null ? points.hashCode() : 0);
            result = 31 * result + (pointsSpent != null ? pointsSpent.hashCode() : 0);
            result = 31 * result + (store != null ? store.hashCode() : 0);
            result = 31 * result + (total != null ? total.hashCode() : 0);
            result = 31 * result + (serviceFee != null ? serviceFee.hashCode() : 0);
            result = 31 * result + (surcharge != null ? surcharge.hashCode() : 0);
            result = 31 * result + (subtotal != null ? subtotal.hashCode() : 0);
            result = 31 * result + (taxes != null ? taxes.hashCode() : 0);
            result = 31 * result + (discount != null ? discount.hashCode() : 0);
            result = 31 * result + (tips != null ? tips.hashCode() : 0);
            result = 31 * result + (item != null ? item.hashCode() : 0);
            result = 31 * result + count;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            return result;
        }

        /**
         * Order-type row. The profile delivery address and the store address are both kept,
         * because the holder chooses between them by order type.
         */
        RowItem(OrderDto.OrderType orderType, Table table, Address address, com.mirotra.customer.core.store.network.model.Address storeAddress) {
            this.orderType = orderType;
            this.tableNumber = table;
            this.deliveryAddress = address;
            this.storeAddress = storeAddress;
            this.type = RowType.ORDER_TYPE;
        }

        /**
         * Payment row; the holder shows the method only for states other than UNPAID.
         */
        RowItem(OrderDto.PaymentStatus paymentState, OrderDto.PaymentType paymentMethod) {
            this.paymentState = paymentState;
            this.paymentMethod = paymentMethod;
            this.type = RowType.PAYMENT_STATUS;
        }

        /**
         * Status summary row: the current status enum, the full history and the entry that matches
         * the current status, which may be null.
         */
        RowItem(OrderDto.OrderStatus orderProgress, List<OrderStatusInfo> statusHistory, OrderStatusInfo currentStatus) {
            this.orderProgress = orderProgress;
            this.statusHistory = statusHistory;
            this.currentStatus = currentStatus;
            this.type = RowType.ORDER_STATUS;
        }

        /**
         * Order-time row. A null time is allowed and shown as the "as soon as possible" text.
         */
        RowItem(OrderDto.OrderType orderType, Date time) {
            this.orderType = orderType;
            this.time = time;
            this.type = RowType.ORDER_TIME;
        }

        /**
         * One history entry. previousStatus is null for the oldest entry, and hideReason is true
         * for the newest.
         */
        RowItem(OrderStatusInfo status, OrderStatusInfo previousStatus, boolean hideReason) {
            this.currentStatus = status;
            this.previousStatus = previousStatus;
            this.hideReason = hideReason;
            this.type = RowType.STATUS_CHANGE;
        }

        /**
         * Expected-time row: a date and a wait in minutes that the holder formats together as a
         * range.
         */
        RowItem(Date time, Integer waitMins) {
            this.expectedTime = time;
            this.waitMinutes = waitMins;
            this.type = RowType.ORDER_EXPECTED_TIME;
        }

        /**
         * Busy-warning row. A single String argument selects this overload, while two arguments
         * select the notes constructor below.
         */
        RowItem(String message) {
            this.busyMessage = message;
            this.type = RowType.ORDER_MESSAGE_BUSY;
        }

        /**
         * Accepts only NOTES or STATUS_NOTES. Any other type throws NotSupportedException from the
         * constructor, so no partly built row is ever returned.
         */
        RowItem(String text, RowType type2) {
            this.type = type2;
            if (type2 == RowType.NOTES) {
                this.notes = text;
            } else if (type2 == RowType.STATUS_NOTES) {
                this.statusNotes = text;
            } else throw new NotSupportedException();
        }

        /**
         * Points row. A boxed Integer argument lands here, while a primitive int lands in the
         * gifts-header constructor.
         */
        RowItem(Integer points) {
            this.points = points;
            this.type = RowType.ORDER_POINTS;
        }

        /**
         * Change row. The store is kept so the holder can format the amount in the store's
         * currency.
         */
        RowItem(BigDecimal changeFrom, StoreDetails store) {
            this.changeFrom = changeFrom;
            this.store = store;
            this.type = RowType.CHANGE_FROM;
        }

        /**
         * Shared Integer-plus-type constructor: ORDER_POINTS stores the value as points,
         * PARTY_SIZE stores it as partySize, and any other type throws. buildRows uses it only for
         * party size.
         */
        RowItem(Integer partySize, RowType type) {
            this.type = type;
            if (type == RowType.ORDER_POINTS) {
                this.points = partySize;
            } else if (type == RowType.PARTY_SIZE) {
                this.partySize = partySize;
            } else throw new NotSupportedException();
        }

        /**
         * Store row. The holder reads the name, id and tenant image from the store.
         */
        RowItem(StoreDetails store) {
            this.store = store;
            this.type = RowType.STORE;
        }

        /**
         * Eight-argument overload, which includes taxes, for the TOTAL layout.
         */
        RowItem(BigDecimal total, BigDecimal subtotal, BigDecimal taxes, BigDecimal discount, BigDecimal tips, Integer points, Integer pointsSpent, StoreDetails store) {
            this.total = total;
            this.subtotal = subtotal;
            this.taxes = taxes;
            this.discount = discount;
            this.tips = tips;
            this.points = points;
            this.pointsSpent = pointsSpent;
            this.store = store;
            this.type = RowType.TOTAL;
        }

        /**
         * Seven-argument overload without taxes; arity alone separates it from the TOTAL
         * constructor above.
         */
        RowItem(BigDecimal total, BigDecimal subtotal, BigDecimal discount, BigDecimal tips, Integer points, Integer pointsSpent, StoreDetails store) {
            this.total = total;
            this.subtotal = subtotal;
            this.discount = discount;
            this.tips = tips;
            this.points = points;
            this.pointsSpent = pointsSpent;
            this.store = store;
            this.type = RowType.TOTAL_WITHOUT_TAXES;
        }

        RowItem(BigDecimal serviceFee, BigDecimal surcharge, StoreDetails store) {
            // Both charges are floored to two decimals before storing, so 2.349 becomes 2.34 and
            // -1.005 becomes -1.01, since FLOOR rounds toward negative infinity. The fixed scale
            // also makes equals compare the values uniformly.
            this.serviceFee = (serviceFee != null) ? serviceFee.setScale(2, RoundingMode.FLOOR) : null;
            this.surcharge   = (surcharge != null) ? surcharge.setScale(2, RoundingMode.FLOOR) : null;
            this.store = store;
            this.type = RowType.SERVICE_CHARGES;
        }

        RowItem(List<OrderItemDetails> items) {
            // Only the size is kept; the items themselves go into separate ITEM rows.
            this.count = items.size();
            this.type = RowType.ITEMS_HEADER;
        }

        /**
         * Gifts header. Reached when the argument is a primitive int, such as the result of
         * size().
         */
        RowItem(int freeItemsCount) {
            this.count = freeItemsCount;
            this.type = RowType.GIFTS_HEADER;
        }

        /**
         * ITEM row, used both for order items and for gifts converted to items.
         */
        RowItem(OrderItemDetails serviceItem, StoreDetails store) {
            this.item = serviceItem;
            this.store = store;
            this.type = RowType.ITEM;
        }

        /**
         * The only no-argument constructor; it builds the services header.
         */
        RowItem() {
            this.type = RowType.SERVICES_HEADER;
        }

        /**
         * SERVICE_ITEM row, identified by its service in contentsMatch.
         */
        RowItem(OrderService service, StoreDetails store) {
            this.service = service;
            this.store = store;
            this.type = RowType.SERVICE_ITEM;
        }
    }

    /**
     * Each constant pairs a layout resource with a holder factory in its constant-specific body.
     * Several constants share a layout such as order_li_type_chooser, but each has its own id, so
     * RecyclerView never hands a holder of one type to a row of another.
     */
    enum RowType {
        ORDER_TYPE(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new OrderTypeViewHolder(view, adapter);
            }
        },
        PROMO_CODES(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new PromoCodesViewHolder(view, adapter);
            }
        },
        PAYMENT_STATUS(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new PaymentStatusViewHolder(view, adapter);
            }
        },
        ORDER_STATUS(R.layout.order_li_order_status) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new OrderStatusViewHolder(view, adapter);
            }
        },
        ORDER_TIME(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new OrderTimeViewHolder(view, adapter);
            }
        },
        STATUS_CHANGE(R.layout.order_li_status_change) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new StatusChangeViewHolder(view, adapter);
            }
        },
        ORDER_EXPECTED_TIME(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new ExpectedTimeViewHolder(view, adapter);
            }
        },
        ORDER_MESSAGE_BUSY(R.layout.order_li_message_busy) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new BusyMessageViewHolder(view, adapter);
            }
        },
        PARTY_SIZE(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new PartySizeViewHolder(view, adapter);
            }
        },
        CHANGE_FROM(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new ChangeFromViewHolder(view, adapter);
            }
        },
        STATUS_NOTES(R.layout.order_li_status_notes) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new StatusNotesViewHolder(view, adapter);
            }
        },
        ORDER_POINTS(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new OrderPointsViewHolder(view, adapter);
            }
        },
        STORE(R.layout.order_li_store) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new StoreViewHolder(view, adapter);
            }
        },
        TOTAL(R.layout.order_li_history_amount) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new TotalViewHolder(view, adapter);
            }
        },
        TOTAL_WITHOUT_TAXES(R.layout.order_li_history_amount_without_taxes) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new TotalWithoutTaxesViewHolder(view, adapter);
            }
        },
        SERVICE_CHARGES(R.layout.order_li_service_charges) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                // This holder gets no adapter because its bind needs only the row's data and the
                // formatting helpers.
                return new ServiceChargesViewHolder(view);
            }
        },
        NOTES(R.layout.order_li_type_chooser) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new NotesViewHolder(view, adapter);
            }
        },
        ITEMS_HEADER(R.layout.order_li_items_header) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new ItemsHeaderViewHolder(view, adapter);
            }
        },
        GIFTS_HEADER(R.layout.order_li_items_header) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new GiftsHeaderViewHolder(view, adapter);
            }
        },
        SERVICES_HEADER(R.layout.order_li_items_header) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new ServicesHeaderViewHolder(view, adapter);
            }
        },
        SERVICE_ITEM(R.layout.order_li_item) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new ServiceItemViewHolder(view, adapter);
            }
        },
        ITEM(R.layout.order_li_item) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new ItemViewHolder(view, adapter);
            }
        },
        REVIEW(R.layout.order_li_review) {
            @Override
            OrderViewHolder getViewHolder(View view, OrderAdapter adapter) {
                return new ReviewViewHolder(view, adapter);
            }
        };

        /**
         * Scans the constants in declaration order and returns the first with a matching id, or
         * null when none matches.
         */
        public static RowType getById(int id) {
            for (RowType status : RowType.values()) {
                if (id == status.id) {
                    return status;
                }
            }
            return null;
        }

        /**
         * Each constant takes the next counter value as it is constructed, so ids follow
         * declaration order: ORDER_TYPE is 0, PROMO_CODES is 1, and so on up to REVIEW at 22.
         * Reordering the constants renumbers them.
         */
        private final int id = IdCounter.nextId++;
        /**
         * The layout that onCreateViewHolder inflates for this row type.
         */
        private final int layoutRes;

        /**
         * The parameter named id carries the layout resource; the view-type id comes from the
         * counter instead.
         */
        RowType(int id){
            layoutRes = id;
        }

        /**
         * Each constant overrides this factory to build its own holder for a freshly inflated
         * view.
         */
        abstract OrderViewHolder getViewHolder(View view, OrderAdapter adapter);

        // hands out sequential view type ids in declaration order
        private static class IdCounter {
            /**
             * Java does not let an enum's constructors or instance initializers read the enum's
             * own non-constant static fields. The counter therefore lives in a nested class, which
             * is initialized when the first constant touches it.
             */
            public static int nextId = 0;
        }

    }

    /**
     * Rating row built from the order's vote, with a tinted comment icon.
     */
    private static class ReviewViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        RatingBar ratingBar;
        View row;

        ReviewViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            ratingBar = findView(R.id.order_rating);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_comment, R.color.icon_color_secondary));

            title.setText(R.string.order_review);

            // setRating takes a float, so the Integer rating is unboxed and widened.
            ratingBar.setRating(data.rating);

            // Tapping the row calls setEditable(false) on the owning view.
            row.setOnClickListener((v) -> adapter.actions.setEditable(false));
        }
    }

    /**
     * Row for one service line: the display name resolved with the adapter's context and the
     * amount without a currency symbol.
     */
    private static class ServiceItemViewHolder extends OrderViewHolder {
        private OrderAdapter adapter;
        TextView name;
        TextView totalPrice;
        TextView quantity;
        TextView description;

        ServiceItemViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            name = findView(R.id.itemName);
            description = findView(R.id.item_description);
            quantity = findView(R.id.quantity);
            totalPrice = findView(R.id.itemTotalPrice);
        }

        @Override
        public void bind(RowItem data) {
            name.setText(data.service.getDisplayName(adapter.context));
            totalPrice.setText(FormatUtils.formatPriceNoSymbol(data.service.amount));
        }
    }

    /**
     * Row for one ordered item or converted gift: the title, an optional summary, an optional
     * note, the quantity and the line total.
     */
    private static class ItemViewHolder extends OrderViewHolder {
        private OrderAdapter adapter;
        TextView name;
        TextView totalPrice;
        TextView quantity;
        TextView description;
        TextView note;

        ItemViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            name = findView(R.id.itemName);
            description = findView(R.id.item_description);
            note = findView(R.id.note);
            quantity = findView(R.id.quantity);
            totalPrice = findView(R.id.itemTotalPrice);
        }

        /**
         * The title is built as the name, then the weight with its unit when the weight is above
         * zero, then ", " and the unit price. The line total goes in its own view.
         */
        @Override
        public void bind(RowItem data) {
            String itemName = data.item.name;
            // A null weight or a weight of zero or less leaves the unit text out of the title.
            if(data.item.weight != null && data.item.weight.compareTo(BigDecimal.ZERO) > 0) {
                itemName += " " + FormatUtils.formatAmountWithUnit(adapter.context, data.item.weight, data.item.uom);
            }
            itemName += ", " + FormatUtils.formatPriceNoSymbol(data.item.price);

            name.setText(itemName);
            String descriptionStr = FormatUtils.formatOrderSummary(data.item, itemView.getContext());
            // Visibility is set in both branches, because holders are recycled and a previous row
            // may have hidden this view.
            if (TextUtils.isEmpty(descriptionStr)) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(descriptionStr);
                description.setVisibility(View.VISIBLE);
            }
            // Same pattern for the item note: hidden when null or empty, otherwise filled in and
            // made visible again.
            if (TextUtils.isEmpty(data.item.note)) {
                note.setVisibility(View.GONE);
            } else {
                note.setText(data.item.note);
                note.setVisibility(View.VISIBLE);
            }
            quantity.setText(FormatUtils.formatQuantity(data.item.qty));
            totalPrice.setText(FormatUtils.formatPriceNoSymbol(data.item.totalPrice));
        }
    }

    /**
     * Header above the services block; it shows a fixed title.
     */
    private static class ServicesHeaderViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        TextView title;

        ServicesHeaderViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            title = findView(R.id.headerTitle);
        }

        @Override
        public void bind(RowItem data) {
            title.setText(R.string.services);
        }
    }

    /**
     * Header above the gifts block, showing the number of gift entries.
     */
    private static class GiftsHeaderViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        TextView title;

        GiftsHeaderViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            title = findView(R.id.headerTitle);
        }

        @Override
        public void bind(RowItem data) {
            // Locale.US keeps the count in ASCII digits whatever the device locale; the template
            // comes from the gifts_header string.
            title.setText(String.format(Locale.US, adapter.context.getString(R.string.gifts_header), data.count));
        }
    }

    /**
     * Header above the items block, showing how many items the order has.
     */
    private static class ItemsHeaderViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        TextView title;

        ItemsHeaderViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            title = findView(R.id.headerTitle);
        }

        @Override
        public void bind(RowItem data) {
            // Same formatting as the gifts header, but with the items_header template and the
            // order-item count.
            title.setText(String.format(Locale.US, adapter.context.getString(R.string.items_header), data.count));
        }
    }

    /**
     * Totals block for orders without taxes. It is inflated from a layout that has no taxes line.
     */
    private static class TotalWithoutTaxesViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        TextView totalAmount;
        TextView subtotal;
        TextView discountAmount;
        TextView pointsQuantity;
        TextView pointsSpentAmount;
        TextView tipsAmount;

        TotalWithoutTaxesViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            totalAmount = findView(R.id.totalAmount);
            subtotal = findView(R.id.subtotal);
            discountAmount = findView(R.id.discountAmount);
            pointsQuantity = findView(R.id.pointsQuantity);
            tipsAmount = findView(R.id.tipsAmount);
            pointsSpentAmount = findView(R.id.pointsSpentAmount);
        }

        /**
         * A null total or subtotal is shown as zero, while the discount and tips are passed to the
         * formatter as they are. pointsQuantity is left blank when pointsSpent is null and
         * otherwise shown with a sign.
         */
        @Override
        public void bind(RowItem data) {
            totalAmount.setText(Application.getInstance().getResources().getString(R.string.total,
                    FormatUtils.formatPriceForStore((data.total == null) ? BigDecimal.ZERO : data.total, data.store)));
            subtotal.setText(FormatUtils.formatPriceForStore((data.subtotal == null) ? BigDecimal.ZERO : data.subtotal, data.store));
            discountAmount.setText(FormatUtils.formatPriceForStore(data.discount, data.store));
            pointsQuantity.setText((data.pointsSpent != null) ? FormatUtils.formatSignedInt(data.pointsSpent) : "");
            tipsAmount.setText(FormatUtils.formatPriceForStore(data.tips, data.store));
            pointsSpentAmount.setText(String.valueOf(data.points));
        }
    }
    
    /**
     * Row with the service fee and the surcharge, both already floored to two decimals by the
     * RowItem constructor.
     */
    private static class ServiceChargesViewHolder extends OrderViewHolder {
        TextView serviceFee;
        TextView surcharge;

        ServiceChargesViewHolder(View view) {
            super(view);
        }

        @Override
        protected void onInitView() {
            serviceFee = findView(R.id.serviceFee);
            surcharge = findView(R.id.surcharge);
        }

        @Override
        public void bind(RowItem data) {
            // Whichever charge is missing is shown as zero, since the row is built when either one
            // exists.
            serviceFee.setText(FormatUtils.formatPriceForStore((data.serviceFee == null) ? BigDecimal.ZERO : data.serviceFee, data.store));
            surcharge.setText(FormatUtils.formatPriceForStore((data.surcharge == null) ? BigDecimal.ZERO : data.surcharge, data.store));
        }
    }

    /**
     * Totals block for orders with a non-zero tax amount, using the layout that includes a taxes
     * line.
     */
    private static class TotalViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        TextView totalAmount;
        TextView subtotal;
        TextView taxesAmount;
        View taxesLayout;
        TextView discountAmount;
        TextView pointsQuantity;
        TextView pointsSpentAmount;
        TextView tipsAmount;

        TotalViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            totalAmount = findView(R.id.totalAmount);
            subtotal = findView(R.id.subtotal);
            taxesAmount = findView(R.id.taxesAmount);
            taxesLayout = findView(R.id.taxesLayout);
            discountAmount = findView(R.id.discountAmount);
            pointsQuantity = findView(R.id.pointsQuantity);
            tipsAmount = findView(R.id.tipsAmount);
            pointsSpentAmount = findView(R.id.pointsSpentAmount);
        }

        @Override
        public void bind(RowItem data) {
            totalAmount.setText(Application.getInstance().getResources().getString(R.string.total,
                    FormatUtils.formatPriceForStore((data.total == null) ? BigDecimal.ZERO : data.total, data.store)));
            subtotal.setText(FormatUtils.formatPriceForStore((data.subtotal == null) ? BigDecimal.ZERO : data.subtotal, data.store));
            // Taxes are shown as zero when null, matching the total and subtotal handling.
            taxesAmount.setText(FormatUtils.formatPriceForStore((data.taxes == null) ? BigDecimal.ZERO : data.taxes, data.store));
            discountAmount.setText(FormatUtils.formatPriceForStore(data.discount, data.store));
            pointsQuantity.setText((data.pointsSpent != null) ? FormatUtils.formatSignedInt(data.pointsSpent) : "");
            tipsAmount.setText(FormatUtils.formatPriceForStore(data.tips, data.store));
            pointsSpentAmount.setText(String.valueOf(data.points));
        }
    }

    /**
     * Row naming the store, with either a loaded logo or a generic tinted store icon, and a tap
     * that passes the store on.
     */
    private static class StoreViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;

        ImageView icon;
        TextView title;
        TextView placeholder;
        TextView details;

        StoreViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            // The details line is hidden once when the views are looked up; bind never shows it
            // again.
            details.setVisibility(View.GONE);
            placeholder = findView(R.id.order_storeLogoPlaceholder);
        }

        @Override
        public void bind(RowItem data) {
            StoreDetails store = data.store;
            // The global logo switch decides between loading the tenant image and drawing the
            // generic icon.
            if (ApiLocator.isStoreLogoEnabled()) {
                // The placeholder shows the first character of the store name; an empty name
                // leaves it blank.
                placeholder.setText(store.name.length() > 0 ? store.name.substring(0, 1) : null);
                Image storeLogo = store.tenant.image;
                // The tenant image may be absent; without an image id, no request is made.
                String imageRef = storeLogo != null ? storeLogo.imageId : null;
                if (imageRef != null) {
                    // Requests a cropped version of the image into the icon, with transparent
                    // placeholder and error drawables and a PlaceholderTarget built around the
                    // letter view.
                    RequestCreator request = ImageLoader.loadCropped(imageRef, 70, true);
                    request.placeholder(R.color.transparent);
                    request.error(R.color.transparent);
                    request.into(icon, new PlaceholderTarget(placeholder));
                } else {
                    // Cancels any Picasso load still pending for this recycled icon before
                    // clearing it, so an earlier store's logo cannot arrive late and overwrite
                    // this row.
                    ImageLoader.getPicasso().cancelRequest(icon);
                    icon.setImageDrawable(null);
                }
            } else {
                // With logos switched off, the letter is cleared and a tinted store icon is drawn
                // over the rounded background.
                placeholder.setText(null);
                icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
                icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_stores_18, R.color.icon_color_secondary));
            }
            title.setText(store.name);

            // Tapping passes the store id and name to showMessage on the owning view.
            itemView.setOnClickListener((v) -> adapter.actions.showMessage(store.storeId, store.name));
        }
    }


    /**
     * Points row, showing how many points the order used.
     */
    private static class OrderPointsViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        OrderPointsViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_points, R.color.icon_color_secondary));

            title.setText(R.string.use_points);
            // A null count or one of zero or less shows the fixed zero-points text. Otherwise the
            // plural is picked by the count, which is also substituted: 5 picks the form for 5 and
            // shows 5.
            if (data.points == null || data.points <= 0) {
                details.setText(R.string.used_0_points);
            } else {
                details.setText(adapter.context.getResources().getQuantityString(R.plurals.point_with_digit, data.points, data.points));
            }
        }
    }

    /**
     * Row showing the order's free-text note.
     */
    private static class NotesViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        NotesViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_notes, R.color.icon_color_secondary));

            title.setText(R.string.notes);
            details.setText(data.notes);

            // Tapping anywhere on the row calls refreshDetails on the owning view.
            itemView.setOnClickListener((v) -> adapter.actions.refreshDetails());
        }
    }

    /**
     * Highlighted text row for the latest status reason.
     */
    private static class StatusNotesViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        TextView notesText;

        StatusNotesViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            notesText = findView(R.id.notes_text);
        }

        @Override
        public void bind(RowItem data) {
            // The translucent accent background is set in code through Resources.getColor on every
            // bind.
            notesText.setBackgroundColor(adapter.context.getResources().getColor(R.color.accent_disabled_translucent));
            notesText.setText(data.statusNotes);
        }
    }

    /**
     * Row showing the amount the customer will pay with, in the store's currency.
     */
    private static class ChangeFromViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        ChangeFromViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_change_from, R.color.icon_color_secondary));

            title.setText(R.string.change_from);
            // A null amount shows the entry hint instead of a price.
            if (data.changeFrom != null)  {
                details.setText(FormatUtils.formatPriceForStore(data.changeFrom, data.store));
            } else {
                details.setText(itemView.getContext().getString(R.string.enter_change_from_hint));
            }
        }
    }

    /**
     * Row showing the number of people for the order.
     */
    private static class PartySizeViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        PartySizeViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_party_size, R.color.icon_color_secondary));

            title.setText(R.string.number_of_people);
            // Null or non-positive sizes show the not-entered text. A positive size picks the
            // plural form and substitutes the count, for example 4 people.
            if (data.partySize == null || data.partySize <= 0) {
                details.setText(R.string.party_size_not_entered);
            } else {
                details.setText(itemView.getContext().getResources().getQuantityString(R.plurals.people, data.partySize, data.partySize));
            }
        }
    }

    /**
     * Highlighted row for the store's busy warning text.
     */
    private static class BusyMessageViewHolder extends OrderViewHolder {
        private OrderAdapter adapter;
        TextView messageText;

        BusyMessageViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            messageText = findView(R.id.message_busy_text);
        }

        @Override
        public void bind(RowItem data) {
            messageText.setBackgroundColor(adapter.context.getResources().getColor(R.color.accent_disabled_translucent));
            messageText.setText(data.busyMessage);
        }
    }

    /**
     * Row showing when the order is expected.
     */
    private static class ExpectedTimeViewHolder extends OrderViewHolder {
        private OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        ExpectedTimeViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_time, R.color.icon_color_secondary));

            title.setText(R.string.order_label_expecting_time);
            // The expected time and the wait in minutes are formatted together into one range
            // string.
            details.setText(FormatUtils.formatDateWithRange(data.expectedTime, data.waitMinutes));
        }
    }

    /**
     * One status-history entry: the time, the status name with its icon, and an optional reason.
     */
    private static class StatusChangeViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        TextView time;
        TextView name;
        TextView reason;

        StatusChangeViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            time = findView(R.id.order_statusTime);
            name = findView(R.id.order_statusName);
            reason = findView(R.id.order_statusReason);
        }

        @Override
        public void bind(RowItem data) {
            OrderStatusInfo status = data.currentStatus;
            // The oldest entry, or any entry whose payment status equals the one before it, shows
            // the order status. An entry where the payment status changed shows the payment status
            // name and icon instead, so each step shows whichever of the two moved.
            if (data.previousStatus == null || data.previousStatus.payStatus.equals(status.payStatus)) {
                name.setText(status.orderStatus.getNameRes());
                // The icon goes in the end slot of the name text, using the drawable's intrinsic
                // size.
                name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, status.orderStatus.getIconResColored(), 0);
            } else {
                name.setText(status.payStatus.nameRes);
                name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, status.payStatus.iconRes, 0);
            }
            // The reason appears only when it is non-empty and the row is not the newest entry,
            // because buildRows sets hideReason on that entry.
            if (!TextUtils.isEmpty(status.reason) && !data.hideReason) {
                reason.setVisibility(View.VISIBLE);
                reason.setText(status.reason);
            } else {
                reason.setVisibility(View.GONE);
            }

            // Every history row shows the creation time of its own entry.
            time.setText(FormatUtils.formatDateTime(status.created));
        }
    }

    /**
     * Row for the requested time, labelled by order type.
     */
    private static class OrderTimeViewHolder extends OrderViewHolder {
        private OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        OrderTimeViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_time, R.color.icon_color_secondary));
            // TAKE_OUT and DINE_IN get their own labels; every other type gets the delivery label.
            if (data.orderType.equals(OrderDto.OrderType.TAKE_OUT)) {
                title.setText(R.string.takeout_time);
            } else if (data.orderType.equals(OrderDto.OrderType.DINE_IN)) {
                title.setText(R.string.reservation_time);
            } else {
                title.setText(R.string.delivery_time);
            }
            // A null time means no time was set, and the "as soon as possible" text is shown
            // instead.
            if (data.time != null) {
                details.setText(FormatUtils.formatDateTimeStrict(data.time));
            } else {
                details.setText(R.string.delivery_asap);
            }
        }
    }

    /**
     * Status summary row. It is also the toggle that expands and collapses the history rows.
     */
    private static class OrderStatusViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;
        TextView historyLink;

        OrderStatusViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        /**
         * Picks the drawable from the adapter's flag before it is toggled: collapsed plays
         * animated_arrow_reverse, expanded plays animated_arrow. It then sets the drawable at the
         * end of the link and starts it, and the cast requires both resources to be animated
         * vectors.
         */
        private void animateArrow() {
            int drawableId = adapter.expanded ? R.drawable.animated_arrow : R.drawable.animated_arrow_reverse;
            Drawable drawable = adapter.context.getDrawable(drawableId);
            historyLink.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            ((AnimatedVectorDrawable) drawable).start();
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            historyLink = findView(R.id.clickableHistory);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            // The title fills the status_label template with the localized name of the current
            // order status.
            title.setText(adapter.context.getString(R.string.status_label,
                    adapter.context.getString(data.orderProgress.getNameRes())));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_status, R.color.icon_color_secondary));
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));

            OrderStatusInfo lastStatus = data.currentStatus;
            // When no history entry matches the current status, the timestamp line is hidden.
            if (lastStatus == null) {
                details.setVisibility(View.GONE);
            } else {
                details.setVisibility(View.VISIBLE);
                details.setText(FormatUtils.formatDateTime(lastStatus.created));
            }

            // With no history, or only one entry, there is nothing to expand. The listener is
            // cleared explicitly because a recycled holder may still hold one from an earlier
            // bind.
            if (data.statusHistory == null || data.statusHistory.size() <= 1) {
                itemView.setOnClickListener(null);
                historyLink.setVisibility(View.GONE);
            } else {
                // The arrow is animated before the toggle, because animateArrow reads the
                // adapter's flag and would pick the opposite drawable if called afterwards.
                itemView.setOnClickListener((v) -> {
                    animateArrow();
                    adapter.toggleExpanded();
                });
                historyLink.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Payment row whose title combines the payment state and, when known, the method.
     */
    private static class PaymentStatusViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        PaymentStatusViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_bill, R.color.icon_color_secondary));

            String payStatus = adapter.context.getString(data.paymentState.nameRes);
            String payMethod = "";
            // The method is added only for states other than UNPAID and only when it is not null.
            if (data.paymentState != OrderDto.PaymentStatus.UNPAID && data.paymentMethod != null) {
                payMethod = adapter.context.getString(data.paymentMethod.getWithNameRes());
            }
            // The two parts are joined with one space, so an empty method leaves a trailing space.
            title.setText(String.format("%s %s", payStatus, payMethod));
            details.setVisibility(View.GONE);
        }
    }

    /**
     * Promo row showing a hint, or the first code with a count of the others.
     */
    private static class PromoCodesViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        PromoCodesViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            List<String> promoCodes = data.promoCodes;

            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_promocode, R.color.icon_color_secondary));

            title.setText(R.string.promo_codes_title);
            details.setText(R.string.promo_codes_hint);
            // Example: ["A", "B", "C"] shows "A(+2)". A single empty code leaves the hint in
            // place, while an empty first code among several still shows "(+n)".
            if (promoCodes!= null && !promoCodes.isEmpty()) {
                String displayCode = promoCodes.get(0);
                if (promoCodes.size() > 1)
                    displayCode += "(+" + (promoCodes.size() - 1) + ")";
                if (!TextUtils.isEmpty(displayCode))
                    details.setText(displayCode);
            }

            // Tapping the row calls refreshOrderView on the owning view.
            row.setOnClickListener((v) -> adapter.actions.refreshOrderView());
        }
    }

    /**
     * Row showing the order type, with detail text chosen by type: the table, the delivery address
     * or the store address.
     */
    private static class OrderTypeViewHolder extends OrderViewHolder {
        private final OrderAdapter adapter;
        ImageView icon;
        TextView title;
        TextView details;
        View row;

        /**
         * Holder-local flag for the delivery address height. It is separate from the adapter's
         * history flag and lasts as long as the holder.
         */
        private boolean expanded = false;

        OrderTypeViewHolder(View view, OrderAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            details = findView(R.id.details);
            row = findView(R.id.selectableRow);
        }

        @Override
        public void bind(RowItem data) {
            icon.setBackground(DrawableHelper.tintDrawableResource(R.drawable.rounded_icon, R.color.accent));
            icon.setImageDrawable(DrawableHelper.tintDrawableResource(data.orderType.iconRes, R.color.icon_color_secondary));

            title.setText(data.orderType.nameRes);
            // Dine-in shows the table's display name, or a placeholder when no table is set.
            if (data.orderType.equals(OrderDto.OrderType.DINE_IN)) {
                if (data.tableNumber != null) {
                    details.setText(data.tableNumber.getDisplayName(adapter.context));
                } else {
                    details.setText(R.string.table_number_placeholder);
                }
            } else if (data.orderType.equals(OrderDto.OrderType.DELIVERY)) {
                // Delivery starts from a placeholder and switches to the formatted address only
                // when one exists.
                String addressLocation = adapter.context.getString(R.string.delivery_address_placeholder);
                if (data.deliveryAddress != null) {
                    addressLocation = FormatUtils.formatProfileAddress(data.deliveryAddress);

                    // The tap listener is set only when there is a delivery address. Each tap
                    // switches the row between 64dp with one line and 120dp with up to seven
                    // lines; the first tap grows the row because the flag starts false.
                    itemView.setOnClickListener((v) -> {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DimenUtils.dpToPx(expanded ? 64f : 120f)
                        );
                        // The row is looked up by id on each tap and given FrameLayout parameters
                        // built in dp converted to pixels.
                        LinearLayout layout = findView(R.id.selectableRow);
                        layout.setLayoutParams(lp);
                        details.setMaxLines(expanded ? 1 : 7);
                        expanded = !expanded;
                    });
                }
                details.setText(addressLocation);
            } else if (data.orderType.equals(OrderDto.OrderType.TAKE_OUT)) {
                // Take-out shows the formatted store address, or a placeholder when the store has
                // none.
                String addressLocation = adapter.context.getString(R.string.store_address_placeholder);
                if (data.storeAddress != null) {
                    addressLocation = FormatUtils.formatStoreAddress(data.storeAddress);
                }

                details.setText(addressLocation);
            } else {
                // Any other order type clears the detail text, so a recycled view keeps no stale
                // address.
                details.setText("");
            }
        }
    }


    /**
     * Common base for all row holders. Each subclass looks up its views in onInitView, and bind
     * fills them from one RowItem.
     */
    abstract static class OrderViewHolder extends BaseViewHolder {
        public OrderViewHolder(View view) {
            super(view);
        }

        /**
         * Called from onBindViewHolder with the row at the bound position.
         */
        public abstract void bind(RowItem data);
    }
}
