/*
 * Turns one order value object into the flat list of rows for an order summary RecyclerView and
 * binds each row to its own view holder. rebuild walks the order and the store settings in a fixed
 * sequence and appends OrderRow values, each tagged with a RowType. It then diffs the new list
 * against the current rows and dispatches the changes, so only altered rows are rebound. RowType
 * maps each row kind to a layout and a holder factory, and its id doubles as the RecyclerView view
 * type. Holders read their row and reach back through owner for the adapter's context, its current
 * order and the OrderView callbacks that row clicks invoke.
 */
package app.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BaseViewHolder;
import app.common.utils.ApiLocator;
import app.common.helpers.DimenUtils;
import app.common.util.AppSettings;
import app.common.util.DialogFactory;
import app.common.util.DrawableHelper;
import app.common.util.FeatureToggle;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.order.model.OrderVo;
import order.presenter.OrderView;
import app.payment.model.PaymentInstrument;
import com.google.maps.android.PolyUtil;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.order.network.dto.FreeOrderItem;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.order.network.dto.OrderService;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The adapter keeps two pieces of state. rows is replaced as a whole on each rebuild. order always
 * points at the last non-null order given, and some holders read that order directly at bind time
 * rather than from their row.
 */
public class OrderAdapter2 extends RecyclerView.Adapter<OrderAdapter2.BaseHolder> {

    /**
     * Used to inflate every row layout and to resolve strings and drawables for the holders and
     * for rebuild itself.
     */
    private final Context context;
    /**
     * Receives every row click through the holders. rebuild also calls isActive() on it to decide
     * whether the store row appears.
     */
    private final OrderView features;
    /**
     * Stays null until the first non-null order reaches rebuild. OrderTypeHolder and
     * ServiceItemHolder read it during bind, so it must be set before any row is bound.
     */
    private OrderVo order;
    /**
     * Starts empty, so the diff run by the constructor's first rebuild reports every row as an
     * insertion.
     */
    private List<OrderRow> rows = new ArrayList<>();

    /**
     * features is assigned before rebuild because rebuild may call features.isActive(). A null
     * order leaves the adapter with no rows and with order still null.
     */
    public OrderAdapter2(final OrderVo order, final Context context, final OrderView views) {
        this.context = context;
        this.features = views;
        rebuild(order);
    }
    /**
     * A null order is ignored, and the current rows and order stay as they are. Otherwise the list
     * is rebuilt from scratch, and the order in which rows are appended below is the order they
     * appear on screen, top to bottom.
     */
    private void rebuild(OrderVo newOrder) {
        if (newOrder == null)
            return;
        this.order = newOrder;

        // Built as a new list rather than by editing rows, because the diff callback below must
        // still read the old rows while comparing.
        List<OrderRow> items = new ArrayList<>();
        // The selectable settings rows are added only when the store allows ordering and has at
        // least one enabled payment type. Gifts, totals, service charges, services and items
        // further down are added whether or not this block runs.
        if (newOrder.store.isOrderingAllowed() && newOrder.store.hasEnabledPaymentTypes()) {
            // The order type row always comes first within this block.
            items.add(new OrderRow(newOrder.orderType));
            // The store row is added only while features reports active. It also carries the two
            // flags StoreHolder uses to decide between a selection prompt and the store's name.
            if (features.isActive()) items.add(OrderRow.ofStore(newOrder.store, newOrder.canSelectStore(), newOrder.isStoreChanged()));
            // The row carries the order type as well as the time, because TimeHolder picks its
            // title from the type. A null deliveryTime is shown as ASAP.
            if (newOrder.canSelectDeliveryTime()) items.add(OrderRow.ofOrderTime(newOrder.orderType, newOrder.deliveryTime));
            // The expected-time row and the busy-warning row below are independent, so either,
            // both or neither may appear.
            if (newOrder.hasActiveExpectedTime()) items.add(OrderRow.ofExpectedTime(newOrder.expectedTime, newOrder.expectedIntervalInMinutes));
            if (newOrder.hasActiveWarning()) items.add(OrderRow.ofBusyMessage(newOrder.expectedWarningMessage));

            // The address row appears only for delivery orders. It still carries the store,
            // because AddressHolder falls back to the store address when no delivery address is
            // set.
            if (newOrder.orderType == OrderDto.OrderType.DELIVERY)
                items.add(new OrderRow(newOrder.deliveryAddress, newOrder.orderType, newOrder.store));

            // The free-delivery hint needs a positive delivery charge, a non-null zone fee and a
            // subtotal above half that fee. Example: with a zone fee of 10.00 the threshold is
            // 5.00. A subtotal of 6.00 shows the hint with the formatted delivery charge, while a
            // subtotal of exactly 5.00 does not.
            BigDecimal deliveryCharges = newOrder.getDeliveryCharge();
            if (deliveryCharges != null && deliveryCharges.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal deliveryZoneFee = newOrder.getDeliveryZoneFee();
                if (deliveryZoneFee != null && newOrder.getSubTotalWithoutDelivery().compareTo(deliveryZoneFee.multiply(BigDecimal.valueOf(0.5))) > 0) {
                    String deliveryChargeFormatted = FormatUtils.formatPriceForStore(deliveryCharges, newOrder.store);
                    // The formatted delivery charge fills the free_delivery_hint format string, so
                    // the row stores finished text rather than amounts.
                    String deliveryFreeNotes = context.getString(R.string.free_delivery_hint, deliveryChargeFormatted);
                    items.add(new OrderRow(deliveryFreeNotes, RowType.FREE_DELIVERY_NOTES));
                }
            }

            // The table row also carries deliveryTime, so a change of time alone makes this row
            // compare as changed and rebind, even though TableHolder only shows the table.
            if (newOrder.isTableSelectionDone()) items.add(OrderRow.ofTable(newOrder.table, newOrder.deliveryTime));

            // pointsSpent may be null. The (Integer, RowType) constructor stores it in points only
            // because the type passed is ORDER_POINTS.
            if(newOrder.canSpendPoints()) items.add(new OrderRow(newOrder.pointsSpent, RowType.ORDER_POINTS));

            // partySize may be null here. PartySizeHolder shows a hint for null or zero.
            if (newOrder.store.partySizeEnabled)
                items.add(new OrderRow(newOrder.partySize, RowType.PARTY_SIZE));

            // The notes row appears unless the store disables order notes. A null or empty note
            // still produces a row, which shows the hint text.
            if (!newOrder.store.areOrderNotesDisabled()) items.add(new OrderRow(newOrder.note, RowType.NOTES));

            // The third-party points row carries only its type. Successive versions of it
            // therefore always compare equal and are never rebound by the diff.
            if (newOrder.isLoyaltyEnabled() && !newOrder.hasThirdPartyPoints())
                items.add(new OrderRow(RowType.ORDER_THIRD_PARTY_POINTS));

            // The promo row stores the list returned by getPromoCodes(), which may be null or
            // empty. PromoCodesHolder then keeps its hint text.
            if (newOrder.shouldShowPromoCodes()){
                items.add(OrderRow.ofPromoCodes(newOrder.getPromoCodes()));
            }

            // The payment row is added even when no instrument is selected yet. PaymentTypeHolder
            // shows the hint in that case.
            if (newOrder.isPaymentRequired()){
                items.add(new OrderRow(newOrder.paymentInstrument));

                // The change-from row needs the store setting turned on and a selected instrument
                // that is cash. It is only reached for orders that need payment.
                if(
                        newOrder.store.deliveryMoneyChangeEnabled &&
                        newOrder.paymentInstrument != null &&
                        newOrder.paymentInstrument.paymentType == OrderDto.PaymentType.CASH
                ){
                    // changeFrom may still be null at this point. ChangeFromHolder shows an entry
                    // hint for null.
                    items.add(new OrderRow(newOrder.changeFrom, newOrder.store));
                }
            }
        }


        // Added outside the ordering block, so gifts can appear even when the store does not allow
        // ordering. ofGifts stores its first argument in giftCount and its second in
        // selectedGifts, and GiftsHolder formats them in that order.
        if (newOrder.hasGiftsAvailable()) {
            items.add(OrderRow.ofGifts(newOrder.selectedGiftsCount, newOrder.maxGiftsQty));
        }

        // Exactly one total row is added either way. When ordering is allowed the displayed total
        // is the order amount; otherwise it is the items subtotal. The constructor floors every
        // amount to two decimals.
        if (newOrder.store.isOrderingAllowed()) {
            items.add(new OrderRow(
                    newOrder.amount,
                    newOrder.subTotal,
                    newOrder.totalTaxes,
                    newOrder.totalDiscounts,
                    newOrder.store));
        } else {
            items.add(new OrderRow(
                    newOrder.getItemsSubTotal(),
                    newOrder.subTotal,
                    newOrder.totalTaxes,
                    newOrder.totalDiscounts,
                    newOrder.store));
        }

        // One row holds both charges. It is added when either one is present, and the missing one
        // is shown as zero.
        if (newOrder.serviceFee != null || newOrder.surcharge != null) {
            items.add(new OrderRow(newOrder.serviceFee, newOrder.surcharge, newOrder.store));
        }

        // The services header is added only when there is at least one service item, and each
        // service item then becomes its own row under it.
        if (newOrder.serviceItems != null && ! newOrder.serviceItems.isEmpty()) {
            items.add(new OrderRow(RowType.SERVICES_HEADER));
            for (OrderService serviceItem : newOrder.serviceItems) {
                items.add(new OrderRow(serviceItem, newOrder.store));
            }
        }

        // The items header is always added, even with no items, and then shows a count of 0.
        items.add(OrderRow.ofItemsHeader(newOrder.orderItems));

        // Ordinary items follow the items header in list order. A null list adds only the header.
        if (newOrder.orderItems != null) {
            for (OrderItem orderItem : newOrder.orderItems) {
                items.add(new OrderRow(orderItem, newOrder.store));
            }
        }

        // Selected gifts get their own header with the gift count. Each gift is then copied into a
        // fresh OrderItem so that it renders through the same ITEM layout and ItemHolder.
        if (newOrder.selectedGifts != null && newOrder.selectedGifts.size() > 0) {
            items.add(new OrderRow(newOrder.selectedGifts.size()));

            for (FreeOrderItem freeOrderItem : newOrder.selectedGifts) {
                // Only name, quantity, the free menu item id and the order item id are copied.
                // Price, description, note and total price keep whatever a new OrderItem holds.
                OrderItem orderItem = new OrderItem();
                orderItem.name = freeOrderItem.name;
                orderItem.quantity = freeOrderItem.quantity;
                orderItem.menuItemId = freeOrderItem.freeMenuItemId;
                orderItem.orderItemId = freeOrderItem.orderItemId;
                items.add(new OrderRow(orderItem, newOrder.store));
            }
        }

        // calculateDiff runs synchronously on the calling thread and reads both lists through this
        // callback. It must finish before rows is reassigned, because the callback reads the old
        // list through rows.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {

            @Override
            public int getOldListSize() {
                // The old size comes from the field rows, which still holds the previous list at
                // this point.
                return rows.size();
            }

            @Override
            public int getNewListSize() {
                // items is the effectively final local list built above, which is why the
                // anonymous callback can capture it.
                return items.size();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Contents count as unchanged only when every field matches under equals, so any
                // change in a row's values rebinds it.
                return rows.get(oldItemPosition)
                        .equals(items.get(newItemPosition));
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows count as the same entry when type, item and service item match.
                return rows.get(oldItemPosition)
                        .isSameContent(items.get(newItemPosition));
            }
        });

        // rows is swapped after the diff is computed but before dispatch. The notify calls made by
        // dispatchUpdatesTo lead the RecyclerView to query getItemCount and bind positions against
        // the new list.
        this.rows = items;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * The public way to refresh the list. It behaves exactly like rebuild, including ignoring a
     * null order.
     */
    public void updateOrder(OrderVo newOrder){
        rebuild(newOrder);
    }

    @Override
    public int getItemCount() {
        // Counts every row, headers included.
        return rows.size();
    }

    /**
     * The view type is the row's RowType.id. onCreateViewHolder turns it back into the RowType
     * through getById.
     */
    @Override
    public int getItemViewType(final int position) {
        return rows.get(position).type.id;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {
        // The row at this position is passed whole to the holder, which reads only the fields that
        // its type sets.
        final OrderRow item = rows.get(position);
        holder.bind(item);
    }

    @Override
    public BaseHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // viewType always comes from getItemViewType, so it matches a constant's id. getById
        // returns null for any other value.
        final RowType rowType = RowType.getById(viewType);
        // Inflated with attachToRoot false, because the RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(context).inflate(rowType.layoutRes, viewGroup, false);
        // Each RowType constant builds its own holder class and hands it this adapter as owner.
        return rowType.getViewHolder(view, this);
    }

    /**
     * Common base for every row holder. owner gives a holder the adapter's context, its current
     * order and its features callbacks. bind receives the OrderRow for the holder's current
     * position and may run many times on the same holder as rows are recycled.
     */
    static abstract class BaseHolder extends BaseViewHolder {

        protected final OrderAdapter2 owner;

        public BaseHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView);
            this.owner = owner;
        }

        /**
         * Implementations set every view they touch on each call, because the holder may still
         * show a different row from an earlier bind.
         */
        public abstract void bind(final OrderRow item);
    }

    /**
     * One class stands for every row kind. type is always set, and each constructor or factory
     * fills only the fields its kind needs, leaving the rest null. equals and isSameContent drive
     * the diff in rebuild, so any field added here must also be compared in equals or changes to
     * it will not rebind the row.
     */
    private static class OrderRow {
        private final RowType type;
        private Address address;
        private Table table;
        private PaymentInstrument payment;
        private OrderDto.OrderType orderType;
        private Integer points;
        private Integer partySize;
        private BigDecimal total;
        private BigDecimal taxes;
        private BigDecimal discount;
        private BigDecimal subtotal;
        private BigDecimal serviceCharges;
        private BigDecimal surcharge;
        private String notes;
        private String freeDeliveryNotes;
        private OrderItem item;
        private OrderService serviceItem;
        private Integer itemCount;
        private StoreDetails store;
        private Date time;
        private List<String> promoCodes;
        private BigDecimal changeFrom;

        /**
         * The bare constructor used by the factory methods, which assign their own fields
         * afterwards.
         */
        OrderRow(RowType type) {
            this.type = type;
        }

        /**
         * Keeps the order type and the store beside the address, because AddressHolder's text and
         * click behaviour depend on all three.
         */
        OrderRow(final Address address, final OrderDto.OrderType orderType, final StoreDetails store) {
            this.address = address;
            this.orderType = orderType;
            this.store = store;
            this.type = RowType.ORDER_ADDRESS;
        }

        /**
         * The store travels with the amount so the amount can be formatted with that store's price
         * formatting.
         */
        OrderRow(BigDecimal changeFrom, StoreDetails store) {
            this.changeFrom = changeFrom;
            this.store = store;
            this.type = RowType.CHANGE_FROM;
        }

        /**
         * The int is boxed into itemCount, the same field the items header uses, but GIFTS_HEADER
         * gives the row a different type.
         */
        OrderRow(final int itemCount) {
            this.itemCount = itemCount;
            this.type = RowType.GIFTS_HEADER;
        }

        /**
         * Only ORDER_POINTS and PARTY_SIZE are accepted. Any other type throws
         * NotSupportedException, which fires after type has already been assigned. A null value is
         * allowed.
         */
        OrderRow(final Integer value, final RowType type) {
            this.type = type;
            if(type == RowType.ORDER_POINTS) this.points = value;
            else if(type == RowType.PARTY_SIZE) this.partySize = value;
            else throw new NotSupportedException();
        }

        /**
         * Every amount is floored to scale 2, which rounds toward negative infinity: 12.349
         * becomes 12.34 and -1.005 becomes -1.01. This also gives equal values the same scale, so
         * 5.0 and 5.00 both become 5.00 and pass BigDecimal.equals, which is scale-sensitive.
         * Nulls stay null.
         */
        OrderRow(final BigDecimal totalSum, final BigDecimal subTotal, final BigDecimal totalTaxes, final BigDecimal totalDiscounts, final StoreDetails store) {
            this.total = totalSum != null ? totalSum.setScale(2, BigDecimal.ROUND_FLOOR) : null;
            this.subtotal = subTotal != null ? subTotal.setScale(2, BigDecimal.ROUND_FLOOR) : null;
            this.taxes = totalTaxes != null ? totalTaxes.setScale(2, BigDecimal.ROUND_FLOOR) : null;
            this.discount = totalDiscounts != null ? totalDiscounts.setScale(2, BigDecimal.ROUND_FLOOR) : null;
            this.store = store;
            this.type = RowType.TOTAL;
        }

        /**
         * Uses the same flooring to scale 2 as the totals constructor, so equal charges with
         * different scales still compare equal.
         */
        OrderRow(BigDecimal serviceCharges, BigDecimal surcharge, StoreDetails store) {
            this.serviceCharges = serviceCharges != null ? serviceCharges.setScale(2, BigDecimal.ROUND_FLOOR) : null;
            this.surcharge      = surcharge != null ? surcharge.setScale(2, BigDecimal.ROUND_FLOOR) : null;
            this.store = store;
            this.type = RowType.SERVICE_CHARGES;
        }

        /**
         * Only NOTES and FREE_DELIVERY_NOTES are accepted, each going to its own field. Any other
         * type throws NotSupportedException.
         */
        OrderRow(final String notes, final RowType type) {
            this.type = type;
            if(type == RowType.NOTES) this.notes = notes;
            else if(type == RowType.FREE_DELIVERY_NOTES) this.freeDeliveryNotes = notes;
            else throw new NotSupportedException();
        }

        /**
         * Used both for real order items and for the gift copies made in rebuild. The store is
         * kept for price formatting.
         */
        OrderRow(final OrderItem item, final StoreDetails store) {
            this.item = item;
            this.store = store;
            this.type = RowType.ITEM;
        }

        /**
         * Delegates to the bare constructor because type is final and can be assigned only once.
         */
        OrderRow(final OrderService serviceItem, final StoreDetails store) {
            this(RowType.SERVICE_ITEM);
            this.serviceItem = serviceItem;
            this.store = store;
        }

        /**
         * The only data is the order type, which OrderTypeHolder uses for the icon and the name.
         */
        OrderRow(OrderDto.OrderType orderType) {
            this.orderType = orderType;
            this.type = RowType.ORDER_TYPE;
        }

        /**
         * The time is kept alongside the table, so it takes part in equals even though TableHolder
         * never reads it.
         */
        private static OrderRow ofTable(Table table, Date time) {
            OrderRow res = new OrderRow(RowType.ORDER_TABLE);
            res.table = table;
            res.time = time;
            return res;
        }

        /**
         * Keeps the order type next to the time because TimeHolder's title depends on it.
         */
        private static OrderRow ofOrderTime(OrderDto.OrderType orderType, Date time) {
            OrderRow res = new OrderRow(RowType.ORDER_TIME);
            res.orderType = orderType;
            res.time = time;
            return res;
        }

        /**
         * A null item list counts as 0, so the header always has a number to format.
         */
        private static OrderRow ofItemsHeader(List<OrderItem> items) {
            OrderRow res = new OrderRow(RowType.ITEMS_HEADER);
            res.itemCount = items == null ? 0 : items.size();
            return res;
        }

        /**
         * qty goes to giftCount and selectedCount goes to selectedGifts. GiftsHolder treats a null
         * selectedGifts as having no gifts.
         */
        private static OrderRow ofGifts(Integer qty, int selectedCount) {
            OrderRow res = new OrderRow(RowType.ORDER_GIFTS);
            res.giftCount = qty;
            res.selectedGifts = selectedCount;
            return res;
        }

        /**
         * The list is stored as given. It is compared with Objects.equals in equals, so null and
         * empty lists are distinct values.
         */
        private static OrderRow ofPromoCodes(List<String> codes) {
            OrderRow res = new OrderRow(RowType.PROMO_CODES);
            res.promoCodes = codes;
            return res;
        }

        /**
         * StoreHolder unboxes storeActive, so canSelectStore must be non-null when the row is
         * bound. isStoreChanged may be null and then counts as false.
         */
        public static OrderRow ofStore(StoreDetails store, Boolean canSelectStore, Boolean isStoreChanged) {
            OrderRow res = new OrderRow(RowType.STORE);
            res.store = store;
            res.storeActive = canSelectStore;
            res.storeScheduled = isStoreChanged;
            return res;
        }

        /**
         * Fields for the gift, store, busy-message and expected-time rows. They are declared here,
         * after the factories, but are compared in equals like the others.
         */
        private Integer giftCount;
        private Integer selectedGifts;
        private Boolean storeActive;
        private Boolean storeScheduled;
        private String busyMessage;
        private Date expectedTime;
        private Integer expectedMinutes;

        /**
         * The message is shown as given by MessageBusyHolder.
         */
        private static OrderRow ofBusyMessage(String message){
            OrderRow res = new OrderRow(RowType.ORDER_MESSAGE_BUSY);
            res.busyMessage = message;
            return res;
        }

        /**
         * minutes is passed to FormatUtils.formatDateWithRange together with the time.
         */
        private static OrderRow ofExpectedTime(Date time, Integer minutes){
            OrderRow res = new OrderRow(RowType.ORDER_EXPECTED_TIME);
            res.expectedTime = time;
            res.expectedMinutes = minutes;
            return res;
        }

        /**
         * A null instrument is allowed and makes PaymentTypeHolder show its hint.
         */
        OrderRow(PaymentInstrument instrument){
            this.payment = instrument;
            this.type = RowType.PAYMENT_TYPE;
        }

        /**
         * Compares identity only: type, plus item and serviceItem matched null-safely with equals.
         * Example: two TOTAL rows with different amounts both have null item and serviceItem, so
         * they count as the same entry and DiffUtil moves on to equals to detect the change.
         */
        public boolean isSameContent(final OrderRow other) {
            return !(serviceItem == null ? other.serviceItem != null : !serviceItem.equals(other.serviceItem)) &&
                    !(item == null ? other.item != null : !item.equals(other.item)) &&
                    type == other.type;
        }

        /**
         * Compares every field. serviceItem uses isEqualIncludingAmount and item uses fieldsEqual
         * rather than equals, so an item whose amount or fields change rebinds even while
         * isSameContent still holds for it.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            // The getClass comparison rejects any other class before the cast below.
            if (o == null || getClass() != o.getClass()) return false;

            OrderRow orderRow = (OrderRow) o;

            if (freeDeliveryNotes != null ? !freeDeliveryNotes.equals(orderRow.freeDeliveryNotes) : orderRow.freeDeliveryNotes != null)
                return false;
            if (serviceItem != null ? !serviceItem.isEqualIncludingAmount(orderRow.serviceItem) : orderRow.serviceItem != null)
                return false;
            if (item != null ? !item.fieldsEqual(orderRow.item) : orderRow.item != null) return false;
            if (total != null ? !total.equals(orderRow.total) : orderRow.total != null) return false;
            if (subtotal != null ? !subtotal.equals(orderRow.subtotal) : orderRow.subtotal != null)
                return false;
            if (serviceCharges != null ? !serviceCharges.equals(orderRow.serviceCharges) : orderRow.serviceCharges != null)
                return false;
            if (surcharge != null ? !surcharge.equals(orderRow.surcharge) : orderRow.surcharge != null)
                return false;
            if (taxes != null ? !taxes.equals(orderRow.taxes) : orderRow.taxes != null) return false;
            if (discount != null ? !discount.equals(orderRow.discount) : orderRow.discount != null)
                return false;
            if (notes != null ? !notes.equals(orderRow.notes) : orderRow.notes != null) return false;
            if (itemCount != null ? !itemCount.equals(orderRow.itemCount) : orderRow.itemCount != null)
                return false;
            if (points != null ? !points.equals(orderRow.points) : orderRow.points != null)
                return false;
            if (partySize != null ? !partySize.equals(orderRow.partySize) : orderRow.partySize != null)
                return false;
            if(changeFrom != null ? !changeFrom.equals(orderRow.changeFrom) : orderRow.changeFrom != null)
                return false;
            if (address != null ? !address.equals(orderRow.address) : orderRow.address != null)
                return false;
            if (table != null ? !table.equals(orderRow.table) : orderRow.table != null) return false;
            // orderType is an enum, so reference comparison is enough.
            if (orderType != orderRow.orderType) return false;
            if (store != null ? !store.equals(orderRow.store) : orderRow.store != null) return false;
            if (time != null ? !time.equals(orderRow.time) : orderRow.time != null) return false;
            if (!Objects.equals(promoCodes, orderRow.promoCodes)) return false;
            if (payment != null ? !payment.equals(orderRow.payment) : orderRow.payment != null) return false;
            if (!Objects.equals(giftCount, orderRow.giftCount)) return false;
            if (!Objects.equals(selectedGifts, orderRow.selectedGifts)) return false;
            if (!Objects.equals(storeActive, orderRow.storeActive)) return false;
            if (!Objects.equals(storeScheduled, orderRow.storeScheduled)) return false;
            if (!Objects.equals(busyMessage, orderRow.busyMessage)) return false;
            if (!Objects.equals(expectedTime, orderRow.expectedTime)) return false;
            if (!Objects.equals(expectedMinutes, orderRow.expectedMinutes)) return false;
            // type is checked last. Two rows of different kinds whose data fields are all null
            // therefore differ only here.
            return type == orderRow.type;
        }

        /**
         * Folds the same fields as equals using the usual multiply-by-31 scheme. Each null field
         * adds 0.
         */
        @Override
        public int hashCode() {
            int result = freeDeliveryNotes != null ? freeDeliveryNotes.hashCode() : 0;
            result = 31 * result + (serviceItem != null ? serviceItem.hashCode() : 0);
            result = 31 * result + (item != null ? item.hashCode() : 0);
            result = 31 * result + (total != null ? total.hashCode() : 0);
            result = 31 * result + (subtotal != null ? subtotal.hashCode() : 0);
            result = 31 * result + (serviceCharges != null ? serviceCharges.hashCode() : 0);
            result = 31 * result + (surcharge != null ? surcharge.hashCode() : 0);
            result = 31 * result + (taxes != null ? taxes.hashCode() : 0);
            result = 31 * result + (discount != null ? discount.hashCode() : 0);
            result = 31 * result + (notes != null ? notes.hashCode() : 0);
            result = 31 * result + (itemCount != null ? itemCount.hashCode() : 0);
            result = 31 * result + (points != null ? points.hashCode() : 0);
            result = 31 * result + (partySize != null ? partySize.hashCode() : 0);
            result = 31 * result + (changeFrom != null ? changeFrom.hashCode() : 0);
            result = 31 * result + (address != null ? address.hashCode() : 0);
            result = 31 * result + (table != null ? table.hashCode() : 0);
            result = 31 * result + (orderType != null ? orderType.hashCode() : 0);
            result = 31 * result + (store != null ? store.hashCode() : 0);
            result = 31 * result + (time != null ? time.hashCode() : 0);
            result = 31 * result + (promoCodes != null ? promoCodes.hashCode() : 0);
            result = 31 * result + (payment != null ? payment.hashCode() : 0);
            result = 31 * result + (storeActive != null ? storeActive.hashCode() : 0);
            result = 31 * result + (storeScheduled != null ? storeScheduled.hashCode() : 0);
            result = 31 * result + (giftCount != null ? giftCount.hashCode() : 0);
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (selectedGifts != null ? selectedGifts.hashCode() : 0);
            result = 31 * result + (busyMessage != null ? busyMessage.hashCode() : 0);
            result = 31 * result + (expectedTime != null ? expectedTime.hashCode() : 0);
            result = 31 * result + (expectedMinutes != null ? expectedMinutes.hashCode() : 0);
            return result;
        }
    }

    /**
     * Each constant ties a row kind to its layout and to the holder class that binds it. The
     * declaration order sets the numeric view type ids.
     */
    enum RowType {

        /**
         * Each constant overrides getViewHolder to build its matching holder. Many constants share
         * order_li_type_chooser, so their holders read the same view ids.
         */
        PROMO_CODES(R.layout.order_li_type_chooser) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new PromoCodesHolder(itemView, owner);
            }
        },
        PAYMENT_TYPE(R.layout.order_li_type_chooser) {
            @Override
            BaseHolder getViewHolder(View itemView, OrderAdapter2 owner) {
                return new PaymentTypeHolder(itemView, owner);
            }
        },
        ORDER_TYPE(R.layout.order_li_type_chooser) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new OrderTypeHolder(itemView, owner);
            }
        },
        ORDER_TIME(R.layout.order_li_type_chooser) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new TimeHolder(itemView, owner);
            }
        },
        ORDER_EXPECTED_TIME(R.layout.order_li_type_chooser) {
            @Override
            BaseHolder getViewHolder(View itemView, OrderAdapter2 owner) {
                return new ExpectedTimeHolder(itemView, owner);
            }
        },
        ORDER_MESSAGE_BUSY(R.layout.order_li_message_busy) {
            @Override
            BaseHolder getViewHolder(View itemView, OrderAdapter2 owner) {
                return new MessageBusyHolder(itemView, owner);
            }
        },
        ORDER_TABLE(R.layout.order_li_type_chooser) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new TableHolder(itemView, owner);
            }
        },
        ORDER_ADDRESS(R.layout.order_li_type_chooser) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new AddressHolder(itemView, owner);
            }
        },
        ORDER_POINTS(R.layout.order_li_type_chooser) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new PointsHolder(itemView, owner);
            }
        },
        TOTAL(R.layout.order_li_amount) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new TotalHolder(itemView, owner);
            }
        },
        ORDER_GIFTS(R.layout.order_li_type_chooser){
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new GiftsHolder(itemView, owner);
            }
        },
        SERVICE_CHARGES(R.layout.order_li_service_charges) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new ServiceChargesHolder(itemView, owner);
            }
        },
        PARTY_SIZE(R.layout.order_li_type_chooser) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new PartySizeHolder(itemView, owner);
            }
        },
        CHANGE_FROM(R.layout.order_li_type_chooser) {
            @Override
            BaseHolder getViewHolder(View itemView, OrderAdapter2 owner) {
                return new ChangeFromHolder(itemView, owner);
            }
        },
        NOTES(R.layout.order_li_type_chooser) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new NotesHolder(itemView, owner);
            }
        },
        FREE_DELIVERY_NOTES(R.layout.order_li_status_notes) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new FreeDeliveryNotesHolder(itemView, owner);
            }
        },
        ITEMS_HEADER(R.layout.order_li_items_header) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new ItemsHeaderHolder(itemView, owner);
            }
        },
        GIFTS_HEADER(R.layout.order_li_items_header) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new GiftsHeaderHolder(itemView, owner);
            }
        },
        SERVICES_HEADER(R.layout.order_li_items_header) {
            BaseHolder getViewHolder(View itemView, OrderAdapter2 owner) {
                return new ServicesHeaderHolder(itemView, owner);
            }
        },
        ITEM(R.layout.order_li_item) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new ItemHolder(itemView, owner);
            }
        },
        SERVICE_ITEM(R.layout.order_li_item) {
            BaseHolder getViewHolder(View itemView, OrderAdapter2 owner) {
                return new ServiceItemHolder(itemView, owner);
            }
        },
        ORDER_THIRD_PARTY_POINTS(R.layout.order_li_type_chooser) {
            @Override
            BaseHolder getViewHolder(View itemView, OrderAdapter2 owner) {
                return new ThirdPartyPointsHolder(itemView, owner);
            }
        },
        STORE(R.layout.order_li_store) {
            BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner) {
                return new StoreHolder(itemView, owner);
            }
        };

        /**
         * The layout inflated for rows of this type in onCreateViewHolder.
         */
        private final int layoutRes;

        /**
         * The view type returned by getItemViewType. Ids count up from 0 in declaration order, so
         * PROMO_CODES is 0, TOTAL is 9 and STORE is 22. Reordering the constants therefore changes
         * every later id.
         */
        public int id;

        /**
         * Java forbids an enum constructor from reading the enum's own non-constant static fields.
         * The running counter therefore lives in the nested Counter class, which starts at 0 and
         * is incremented once per constant as the constants are created.
         */
        RowType(int layoutRes) {
            this.id = RowType.Counter.nextId++;
            this.layoutRes = layoutRes;
        }

        /**
         * Called only from onCreateViewHolder. The returned holder keeps the adapter for context,
         * order and callbacks.
         */
        abstract BaseHolder getViewHolder(final View itemView, OrderAdapter2 owner);

        /**
         * A linear scan over the 23 constants. It returns null when no constant has the id.
         */
        public static RowType getById(final int id) {
            for (RowType type : cValues) {
                if (id == type.id) return type;
            }
            return null;
        }

        // Hands out sequential view type ids to the constants.
        private static class Counter {
            public static int nextId;
        }

        /**
         * Caches values(), which returns a fresh array on every call. It is declared after the
         * constants, so it is initialised once all of them exist.
         */
        private static final RowType[] cValues = RowType.values();
    }

    /**
     * Shows the chosen order type with its icon. The title and the click handler are set once per
     * holder, since neither depends on the row.
     */
    private static class OrderTypeHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;

        OrderTypeHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            iconView    = findView(R.id.icon);
            titleView   = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView     = findView(R.id.selectableRow);
            titleView.setText(R.string.order_type);
            // The whole row forwards clicks to features.onHide().
            rowView.setOnClickListener(v -> owner.features.onHide());
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            // Reads iconRes from the row's order type, so orderType must be non-null for this row.
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(row.orderType.iconRes, R.color.icon_color_secondary));
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));

            // With the toggle on, the type name is followed by a prefix taken from the current
            // order's orderId. That id is read from owner.order and not from the row, so a change
            // to orderId alone does not make this row rebind.
            if (FeatureToggle.isEnabled()) {
                String prefix = FormatUtils.takeDatePrefix(owner.order.orderId);
                detailsView.setText(itemView.getResources().getString(row.orderType.nameRes) + " " + prefix);
            } else {
                detailsView.setText(row.orderType.nameRes);
            }
        }
    }

    /**
     * Shows the requested order time, titled according to the order type. This holder keeps its
     * own owner field, assigned with the same adapter as the inherited one.
     */
    private static class TimeHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;

        private final OrderAdapter2 owner;

        TimeHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView    = findView(R.id.icon);
            titleView   = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView     = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_time, R.color.icon_color_secondary));

            // The title is chosen by order type: take-out, delivery or dine-in reservation, with a
            // generic order-time title for any other type. row.orderType must be non-null.
            if(row.orderType.equals(OrderDto.OrderType.TAKE_OUT)) {
                titleView.setText(R.string.takeout_time);
            } else if(row.orderType.equals(OrderDto.OrderType.DELIVERY)) {
                titleView.setText(R.string.delivery_time);
            } else if(row.orderType.equals(OrderDto.OrderType.DINE_IN)) {
                titleView.setText(R.string.reservation_time);
            } else {
                titleView.setText(R.string.orderDetails_title_orderTime);
            }

            // A null time means no time was picked, and the row reads as ASAP.
            if(row.time != null) {
                detailsView.setText(FormatUtils.formatDateTimeStrict(row.time));
            } else {
                detailsView.setText(R.string.delivery_asap);
            }

            // The click listener is set on every bind, and clicks call features.onReset().
            rowView.setOnClickListener(v -> owner.features.onReset());

            // The time-difference check runs on every bind of this row. Each rebind, such as
            // scrolling the row back into view, makes the createWrongTitleDialog call again while
            // the difference is positive.
            if (AppSettings.getTimeDifference() > 0) {
                DialogFactory.createWrongTitleDialog(owner.context, DimenUtils.getString(R.string.wrong_time));
            }
        }
    }

    /**
     * Shows the expected time as a date with a range built from expectedMinutes. The row has no
     * click handler.
     */
    private static class ExpectedTimeHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;

        private final OrderAdapter2 owner;

        ExpectedTimeHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView    = findView(R.id.icon);
            titleView   = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView     = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_time, R.color.icon_color_secondary));
            titleView.setText(R.string.order_label_expecting_time);
            // Both values come straight from the row and may be null.
            detailsView.setText(FormatUtils.formatDateWithRange(row.expectedTime, row.expectedMinutes));
        }
    }

    /**
     * Shows the busy warning text on a translucent accent background.
     */
    private static class MessageBusyHolder extends BaseHolder {

        TextView messageView;

        MessageBusyHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            messageView = findView(R.id.message_busy_text);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            // The background colour is re-applied on each bind, using the Resources.getColor
            // overload that takes no theme.
            messageView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.accent_disabled_translucent));
            messageView.setText(row.busyMessage);
        }
    }

    /**
     * Shows the selected table, or a prompt to choose one when the table is null.
     */
    private static class TableHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;

        private final OrderAdapter2 owner;

        TableHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_table, R.color.icon_color_secondary));

            titleView.setText(R.string.table);
            if(row.table != null) {
                // The table builds its own display name from the context.
                detailsView.setText(row.table.getDisplayName(owner.context));
            } else {
                detailsView.setText(R.string.choose_table);
            }

            // Clicks call features.onNetworkLost().
            rowView.setOnClickListener(v -> owner.features.onNetworkLost());
        }
    }

    /**
     * Shows the selected payment instrument, or a hint when none is selected.
     */
    private static class PaymentTypeHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;
        private final OrderAdapter2 owner;

        PaymentTypeHolder(View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
        }

        @Override
        public void bind(OrderAdapter2.OrderRow row) {
            // Defaults are written first (tinted background, bill icon, title and hint) and then
            // overridden when an instrument is present. Because of this, a recycled holder never
            // keeps the previous row's instrument, and the background cleared by an earlier alias
            // binding is restored.
            final PaymentInstrument paymentInstrument = row.payment;
            ImageView iconView = this.iconView;
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_bill, R.color.icon_color_secondary));

            TextView titleView = this.titleView;
            titleView.setText(R.string.payment_type);

            TextView detailsView = this.detailsView;
            detailsView.setText(R.string.payment_type_hint);

            if(paymentInstrument != null) {
                final int iconRes = paymentInstrument.getIconRes();

                // An instrument with an alias gets its own icon untinted on a cleared background.
                // One without an alias gets the same icon tinted like the other rows.
                if(!TextUtils.isEmpty(paymentInstrument.alias)){
                    this.iconView.setImageResource(iconRes);
                    this.iconView.setVisibility(View.VISIBLE);
                    this.iconView.setBackgroundColor(0);
                }else{
                    this.iconView.setImageDrawable(DrawableHelper.tintDrawableResource(iconRes, R.color.icon_color_secondary));
                }

                final String displayName = paymentInstrument.getDisplayName(itemView.getContext());
                // An empty display name leaves the hint text in place.
                if(!TextUtils.isEmpty(displayName)) {
                    this.detailsView.setText(displayName);
                    this.detailsView.setVisibility(View.VISIBLE);
                }
            }

            // Clicks call features.onAttach().
            rowView.setOnClickListener(v -> owner.features.onAttach());
        }
    }

    /**
     * Shows the number of people, or a hint when none is set. The click handler is attached once
     * in onInitView.
     */
    private static class PartySizeHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;
        private final OrderAdapter2 owner;

        PartySizeHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
            // Clicks call features.onResume(). Setting the listener once is enough because it
            // reads nothing from the row.
            rowView.setOnClickListener(v -> owner.features.onResume());
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_party_size, R.color.icon_color_secondary));
            titleView.setText(R.string.number_of_people);
            // Null and 0 both show the hint. Example: a party size of 3 selects the plural form
            // for 3 and fills it with 3.
            if(row.partySize != null && row.partySize > 0) {
                final Resources res = itemView.getContext().getResources();
                detailsView.setText(res.getQuantityString(R.plurals.people, row.partySize, row.partySize));
            } else {
                detailsView.setText(R.string.party_size_hint);
            }
        }
    }

    /**
     * Shows the points to spend, or a prompt to choose an amount.
     */
    private static class PointsHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;
        private final OrderAdapter2 owner;

        PointsHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_points, R.color.icon_color_secondary));
            titleView.setText(R.string.use_points);

            // Null or 0 points show the prompt. A positive count selects the point_with_digit
            // plural form for that number and fills it with the same number.
            if(row.points != null && row.points > 0) {
                Resources res = owner.context.getResources();
                detailsView.setText(res.getQuantityString(R.plurals.point_with_digit, row.points, row.points));
            } else {
                detailsView.setText(R.string.choose_points_amount);
            }

            // Clicks call features.refreshTotals().
            rowView.setOnClickListener(v -> owner.features.refreshTotals());
        }
    }

    /**
     * Shows the delivery address for delivery orders and the store address for every other type.
     */
    private static class AddressHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;
        private final OrderAdapter2 owner;

        AddressHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView    = findView(R.id.icon);
            titleView   = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView     = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_location, R.color.icon_color_secondary));

            titleView.setText(R.string.address_title);
            // For non-delivery types the store address is shown whether or not an address is set.
            // With no address, a delivery order shows a placeholder. row.store must be non-null on
            // the non-delivery paths.
            if(row.address == null) {
                if(row.orderType == OrderDto.OrderType.DELIVERY) {
                    detailsView.setText(R.string.deliver_address_placeholder);
                } else {
                    detailsView.setText(FormatUtils.formatStoreAddress(row.store.address));
                }
            } else {
                if(row.orderType == OrderDto.OrderType.DELIVERY) {
                    detailsView.setText(FormatUtils.formatProfileAddress(row.address));
                } else {
                    detailsView.setText(FormatUtils.formatStoreAddress(row.store.address));
                }
            }

            // Only delivery rows are clickable, and those clicks call features.onStart(). The
            // listener is cleared otherwise, because a recycled holder could still hold a delivery
            // row's listener.
            if(row.orderType.equals(OrderDto.OrderType.DELIVERY)) {
                rowView.setOnClickListener(v -> owner.features.onStart());
            } else {
                rowView.setOnClickListener(null);
            }
        }
    }

    /**
     * Shows the gift counts and makes the row clickable only when selectedGifts is present.
     */
    private static class GiftsHolder extends BaseHolder {

        TextView titleView;
        TextView detailsView;
        ImageView iconView;
        View rowView;
        private final OrderAdapter2 owner;

        GiftsHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_gift, R.color.icon_color_secondary));
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon,androidx.appcompat.R.attr.colorAccent));

            titleView.setText(R.string.orderDetails_title_gifts);

            // A null giftCount is shown as 0.
            final int qtyAvailable = row.giftCount == null ? 0 : row.giftCount;

            // A null selectedGifts shows the no-gifts text and removes any listener left by an
            // earlier binding.
            if (row.selectedGifts == null) {
                detailsView.setText(R.string.orderDetails_title_noGifts);
                rowView.setOnClickListener(null);
            } else {
                // The hint is formatted with giftCount first and selectedGifts second. Example:
                // giftCount 1 and selectedGifts 3 fill the two placeholders with 1 and 3.
                final Resources res = Application.getInstance().getResources();
                detailsView.setText(res.getString(R.string.orderDetails_hint_selectedGifts, qtyAvailable, row.selectedGifts));
                // Clicks call features.onStop().
                rowView.setOnClickListener(v -> owner.features.onStop());
            }
        }
    }

    /**
     * Shows the total, subtotal, discount and taxes of the order. Any null amount is shown as
     * zero.
     */
    private static class TotalHolder extends BaseHolder {

        TextView totalView;
        TextView subtotalView;
        TextView discountView;
        View taxesLayout;
        TextView taxesAmountView;

        TotalHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            totalView = findView(R.id.totalAmount);
            subtotalView = findView(R.id.subtotal);
            taxesAmountView = findView(R.id.taxesAmount);
            taxesLayout = findView(R.id.taxesLayout);
            discountView = findView(R.id.discountAmount);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            // The total is shown through the R.string.total format string, while the subtotal and
            // discount below are shown as bare formatted prices.
            totalView.setText(Application.getInstance().getResources().getString(R.string.total, FormatUtils.formatPriceForStore(row.total == null ? BigDecimal.ZERO : row.total, row.store)));

            subtotalView.setText(FormatUtils.formatPriceForStore(row.subtotal == null ? BigDecimal.ZERO : row.subtotal, row.store));

            // compareTo is used so that 0.00 counts as zero regardless of scale. A null or zero
            // tax hides the whole taxes layout.
            if (row.taxes == null || row.taxes.compareTo(BigDecimal.ZERO) == 0) {
                taxesLayout.setVisibility(View.GONE);
            } else {
                taxesLayout.setVisibility(View.VISIBLE);
                taxesAmountView.setText(FormatUtils.formatPriceForStore(row.taxes, row.store));
            }

            discountView.setText(FormatUtils.formatPriceForStore(row.discount == null ? BigDecimal.ZERO : row.discount, row.store));
        }
    }

    /**
     * Shows the service fee and the surcharge. Either one shows as zero when null, since the row
     * exists whenever at least one of them is present.
     */
    private static class ServiceChargesHolder extends BaseHolder {

        TextView serviceFeeView;
        TextView surchargeView;

        ServiceChargesHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            serviceFeeView = findView(R.id.serviceFee);
            surchargeView = findView(R.id.surcharge);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            serviceFeeView.setText(FormatUtils.formatPriceForStore(row.serviceCharges == null ? BigDecimal.ZERO : row.serviceCharges, row.store));
            surchargeView.setText(FormatUtils.formatPriceForStore(row.surcharge == null ? BigDecimal.ZERO : row.surcharge, row.store));
        }
    }

    /**
     * Shows the order note, or the notes hint when the note is null or empty.
     */
    private static class NotesHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;
        private final OrderAdapter2 owner;

        NotesHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_notes, R.color.icon_color_secondary));
            titleView.setText(R.string.notes);
            if(row.notes != null && !TextUtils.isEmpty(row.notes)) {
                detailsView.setText(row.notes);
            } else {
                detailsView.setText(R.string.notes_hint);
            }
            // Clicks call features.onDismiss().
            rowView.setOnClickListener(v -> owner.features.onDismiss());
        }
    }


    /**
     * Shows the cash amount to give change from, or an entry hint when the amount is null. Unlike
     * most holders here, this one uses the owner inherited from BaseHolder.
     */
    private static class ChangeFromHolder extends BaseHolder {

        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;

        ChangeFromHolder(View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
        }

        @Override
        public void bind(OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_change_from, R.color.icon_color_secondary));
            titleView.setText(R.string.change_from);
            // The amount is formatted for the row's store. A null amount falls back to the
            // enter_change_from_hint string.
            detailsView.setText(row.changeFrom != null ? FormatUtils.formatPriceForStore(row.changeFrom, row.store) : itemView.getContext().getString(R.string.enter_change_from_hint));
            // Clicks call features.onEmptyList().
            rowView.setOnClickListener(v -> owner.features.onEmptyList());
        }
    }

    /**
     * Shows the finished free-delivery hint text built in rebuild on a translucent accent
     * background.
     */
    private static class FreeDeliveryNotesHolder extends BaseHolder {

        TextView notesView;

        FreeDeliveryNotesHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            notesView = findView(R.id.notes_text);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            notesView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.accent_disabled_translucent));
            notesView.setText(row.freeDeliveryNotes);
        }
    }

    /**
     * Shows the item count in the items header.
     */
    private static class ItemsHeaderHolder extends BaseHolder {

        TextView titleView;

        ItemsHeaderHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            titleView   = findView(R.id.headerTitle);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            // Formats with Locale.US so the count is written with ASCII digits on any device
            // locale. itemCount is always set for this row, and is 0 when there are no items.
            titleView.setText(String.format(Locale.US, owner.context.getString(R.string.items_header), row.itemCount));
        }
    }

    /**
     * Shows a fixed services title. The row carries no data.
     */
    private static class ServicesHeaderHolder extends BaseHolder {

        TextView titleView;

        ServicesHeaderHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            titleView   = findView(R.id.headerTitle);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            titleView.setText(R.string.services);
        }
    }

    /**
     * Shows the gift count. It uses the application context rather than owner.context and formats
     * with Locale.US like the items header.
     */
    private static class GiftsHeaderHolder extends BaseHolder {

        TextView titleView;

        GiftsHeaderHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            titleView = findView(R.id.headerTitle);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            Locale locale = Locale.US;
            final Context context = Application.getInstance().getApplicationContext();
            String format = context.getString(R.string.gifts_header);
            String text = String.format(locale, format, row.itemCount);

            titleView.setText(text);
        }
    }

    /**
     * Shows one order item or gift: name, price, optional description and note, quantity and
     * total.
     */
    private static class ItemHolder extends BaseHolder {

        TextView nameView;
        TextView descriptionView;
        TextView quantityView;
        TextView totalPriceView;
        TextView noteView;

        ItemHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            nameView = findView(R.id.itemName);
            descriptionView = findView(R.id.item_description);
            noteView = findView(R.id.note);
            quantityView = findView(R.id.quantity);
            totalPriceView = findView(R.id.itemTotalPrice);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            // When the item has a price, it is appended to the name after a comma and a space,
            // formatted without a currency symbol.
            String name = row.item.name;
            if (row.item.price != null) {
                String price = FormatUtils.formatPriceNoSymbol(row.item.price);
                name += ", " + price;
            }
            nameView.setText(name);

            // The description view appears only when there is a description. The base price line
            // is then put above it, so an item without a description never shows its base price.
            if(TextUtils.isEmpty(row.item.description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                String basePrice = itemView.getContext().getString(
                        R.string.base_price,
                        FormatUtils.formatPriceNoSymbol(row.item.basePrice)
                );
                String description = basePrice + "\n" + row.item.description;
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            }

            // The note view is hidden when the note is empty, and shown with the note text
            // otherwise.
            if(TextUtils.isEmpty(row.item.note)) {
                noteView.setVisibility(View.GONE);
            } else {
                noteView.setText(row.item.note);
                noteView.setVisibility(View.VISIBLE);
            }
            quantityView.setText(FormatUtils.formatQuantity(row.item.quantity));

            totalPriceView.setText(FormatUtils.formatPriceNoSymbol(row.item.totalPrice));
        }
    }

    /**
     * Shows a service charge. A free service can instead show the zone's delivery price struck
     * through, with a zero beside it.
     */
    private static class ServiceItemHolder extends BaseHolder {

        TextView nameView;
        TextView descriptionView;
        TextView quantityView;
        TextView zeroPriceView;
        TextView totalPriceView;

        ServiceItemHolder(View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
        }

        @Override
        protected void onInitView() {
            nameView = findView(R.id.itemName);
            descriptionView = findView(R.id.item_description);

            quantityView = findView(R.id.quantity);
            totalPriceView = findView(R.id.itemTotalPrice);
            zeroPriceView = findView(R.id.item_zero_price);
        }

        @Override
        public void bind(OrderAdapter2.OrderRow row) {
            // row.serviceItem and its amount must be non-null, because the amount is formatted
            // here and compared below.
            String name = row.serviceItem.getDisplayName(owner.context);
            nameView.setText(name);

            // The strike-through flag is cleared and the zero-price view hidden before anything
            // else, so a recycled holder does not keep the struck-out look from another row.
            totalPriceView.setPaintFlags(totalPriceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            zeroPriceView.setVisibility(View.GONE);
            totalPriceView.setText(FormatUtils.formatPriceNoSymbol(row.serviceItem.amount));

            // For a free service, the fee of the delivery zone containing the address is shown struck through.
            if (row.store.deliveryZones != null && row.store.deliveryZones.size() > 0 && row.serviceItem.amount.compareTo(BigDecimal.ZERO) == 0) {
                // Zones are checked in list order, and only the first polygon of each zone is
                // tested. Zones without polygons, or an address without coordinates, are skipped
                // and leave the amount already shown. The first zone that contains the address
                // decides the result and ends the bind.
                for (int i = 0; i < row.store.deliveryZones.size(); i++) {
                    if (owner.order.deliveryAddress != null && owner.order.deliveryAddress.latitude != null && owner.order.deliveryAddress.longitude != null) {
                        if (row.store.deliveryZones.get(i).getCastedPolygons() != null && row.store.deliveryZones.get(i).getCastedPolygons().size() > 0 && row.store.deliveryZones.get(i).getCastedPolygons().get(0) != null) {
                            // The final true makes PolyUtil.containsLocation treat the polygon's
                            // edges as geodesic rather than straight in map projection.
                            if (PolyUtil.containsLocation(owner.order.deliveryAddress.latitude, owner.order.deliveryAddress.longitude, row.store.deliveryZones.get(i).getCastedPolygons().get(0), true)) {
                                // Example: an amount of 0 and an address inside a zone priced 3.00
                                // show 3.00 struck through, with the zero amount in zeroPriceView.
                                // A zone price of 0 or null just shows the amount.
                                if (row.store.deliveryZones.get(i).deliveryPrice != null && row.store.deliveryZones.get(i).deliveryPrice.compareTo(BigDecimal.ZERO) > 0) {
                                    totalPriceView.setText(FormatUtils.formatPriceNoSymbol(row.store.deliveryZones.get(i).deliveryPrice));
                                    totalPriceView.setPaintFlags(totalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    zeroPriceView.setVisibility(View.VISIBLE);
                                    zeroPriceView.setText(FormatUtils.formatPriceNoSymbol(row.serviceItem.amount));
                                    return;
                                } else {
                                    totalPriceView.setText(FormatUtils.formatPriceNoSymbol(row.serviceItem.amount));
                                    return;
                                }
                            } else {
                                // Outside this zone the amount is written again and the loop
                                // continues with the next zone.
                                totalPriceView.setText(FormatUtils.formatPriceNoSymbol(row.serviceItem.amount));
                            }
                        }
                    }
                }
            } else {
                totalPriceView.setText(FormatUtils.formatPriceNoSymbol(row.serviceItem.amount));
            }
        }
    }

    /**
     * Shows the store's logo or icon, its name and its address. The title becomes a selection
     * prompt while a store can still be chosen.
     */
    private static class StoreHolder extends BaseHolder {
        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        TextView logoPlaceholderView;
        private final OrderAdapter2 owner;

        StoreHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);

            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            logoPlaceholderView = findView(R.id.order_storeLogoPlaceholder);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            StoreDetails store = row.store;

            if(ApiLocator.isStoreLogoEnabled()){
                // The placeholder shows the first character of the store name, or no text when the
                // name is empty. store.name must be non-null.
                this.logoPlaceholderView.setText(store.name.length() > 0 ? store.name.substring(0, 1) : null);

                Image logo = store.tenant.image;
                // With a logo id, Picasso loads the cropped image into iconView with transparent
                // placeholder and error colours. The placeholder view is handed to
                // PlaceholderTarget along with the request.
                if(logo != null && logo.imageId != null) {
                    RequestCreator request = ImageLoader.loadCropped(logo.imageId, 70, true);
                    request.placeholder(R.color.transparent);
                    request.error(R.color.transparent);
                    request.into(this.iconView, new PlaceholderTarget(this.logoPlaceholderView));
                } else {
                    // The pending load is cancelled and the image cleared so a recycled row does not
                    // keep another store's logo.
                    ImageLoader.getPicasso().cancelRequest(this.iconView);
                    this.iconView.setImageDrawable(null);
                }
            } else {
                // Without logos, the placeholder text is cleared and the row uses the tinted
                // generic store icon like the other chooser rows.
                this.logoPlaceholderView.setText(null);

                this.iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
                this.iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_stores_18, R.color.icon_color_secondary));
            }

            // Prompt for a store while one can be chosen and it has not been changed yet.
            boolean notSelected = row.storeActive && !(row.storeScheduled != null && row.storeScheduled);
            if(notSelected) {
                titleView.setText(R.string.select_store);
            } else if(FeatureToggle.isEnabled()) {
                // With the toggle on, the title is the store name followed by the id returned by
                // getIdForUrl.
                String id = store.getIdForUrl();
                titleView.setText(store.name + " " + id);
            } else {
                titleView.setText(store.name);
            }

            String addressText = null;
            if(notSelected) {
                addressText = owner.context.getString(R.string.no_place_placeholder);
            } else if(store.address != null) {
                addressText = FormatUtils.formatStoreAddress(store.address);
            } else {
                addressText = owner.context.getString(R.string.store_address_placeholder);
            }
            detailsView.setText(addressText);
            // The details line is hidden whenever the chosen address text is empty.
            detailsView.setVisibility(TextUtils.isEmpty(addressText) ? View.GONE : View.VISIBLE);

            // The listener goes on the whole item view and passes the id and name of the store
            // bound at this time to features.showMessage.
            itemView.setOnClickListener(
                    v -> owner.features.showMessage(store.storeId, store.name));
        }
    }

    /**
     * Shows a fixed prompt to enter a loyalty card. The row carries no data beyond its type.
     */
    private static class ThirdPartyPointsHolder extends BaseHolder {
        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;
        private final OrderAdapter2 owner;

        ThirdPartyPointsHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_points, R.color.icon_color_secondary));
            titleView.setText(R.string.thirdPartyPoints_title);
            detailsView.setText(R.string.orderDetails_hint_enterLoyaltyCard);
            // Clicks call features.onRefreshDone().
            rowView.setOnClickListener(v -> owner.features.onRefreshDone());
        }
    }

    /**
     * Shows the applied promo codes, or a hint when there are none.
     */
    private static class PromoCodesHolder extends BaseHolder {
        ImageView iconView;
        TextView titleView;
        TextView detailsView;
        View rowView;
        private final OrderAdapter2 owner;

        PromoCodesHolder(final View itemView, OrderAdapter2 owner) {
            super(itemView, owner);
            this.owner = owner;
        }

        @Override
        protected void onInitView() {
            iconView = findView(R.id.icon);
            titleView = findView(R.id.title);
            detailsView = findView(R.id.details);
            rowView = findView(R.id.selectableRow);
        }

        @Override
        public void bind(final OrderAdapter2.OrderRow row) {
            List<String> promos = row.promoCodes;
            iconView.setBackground(DrawableHelper.tintDrawableFromAttr(owner.context, R.drawable.rounded_icon, androidx.appcompat.R.attr.colorAccent));
            iconView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_promocode, R.color.icon_color_secondary));
            titleView.setText(R.string.promo_codes_title);
            // The hint is written first so a recycled holder does not keep codes from another row.
            detailsView.setText(R.string.promo_codes_hint);
            // The first code is shown, followed by the number of remaining codes: A, B and C give
            // A(+2). A single empty code keeps the hint, but an empty first code followed by one
            // more still shows (+1).
            if(promos != null && !promos.isEmpty()){
                String text = promos.get(0);
                if (promos.size() > 1) {
                    text += ("(+" + (promos.size() - 1) + ")");
                }
                if (!TextUtils.isEmpty(text)) {
                    detailsView.setText(text);
                }
            }
            // Clicks call features.refreshOrderView().
            rowView.setOnClickListener(v -> owner.features.refreshOrderView());
        }
    }
}
