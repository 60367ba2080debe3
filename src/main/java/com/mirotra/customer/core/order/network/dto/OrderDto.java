/*
 * Holds one customer order as a Gson-mapped object and keeps it in step with what the server
 * reports. It can be built empty with a random id, from an id, or copied from an OrderVo.
 * Afterwards applyOrderDetail or applySyncOrderDto overwrite its totals, status, timing and promo
 * fields from a server reply, but only when the reply's id matches. applySyncOrderDto also merges
 * the item list and gift counts. Both update methods rebuild the payment instrument only when the
 * resolved payment type or the store has changed. The nested enums map the numeric codes that Gson
 * reads into status, payment and service-type values, each with its display resources.
 */
package com.mirotra.customer.core.order.network.dto;

import android.text.TextUtils;

import app.common.util.AppLogger;
import app.model.Labeled;
import app.order.model.OrderVo;
import app.payment.model.PaymentInstrument;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.promo.network.model.PromoCode;
import com.mirotra.customer.core.store.network.model.ServiceType;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Labeled is served by getText, which returns the order id. equals and hashCode both compare only
 * orderId, so two instances with the same id count as equal whatever their totals or items.
 */
public class OrderDto implements Labeled {

    /**
     * Log tag used by applySyncOrderDto; applyOrderDetail logs against the class instead.
     */
    private static final String TAG = "OrderDto";

    /**
     * Identity used by equals, hashCode and the id checks in both apply methods. It is a random
     * UUID string when the no-argument constructor is used.
     */
    @SerializedName("orderId")
    public String orderId;

    /**
     * Replaced last in both apply methods. The old value is compared with the incoming store
     * first, to decide whether the payment instrument must be rebuilt.
     */
    @SerializedName("store")
    public StoreDetails store;

    /**
     * Holds only the address id. Both the OrderVo constructor and applyOrderDetail reduce the full
     * address object to its addressId, or to null when it is absent.
     */
    @SerializedName("deliveryAddress")
    public String deliveryAddress;

    @SerializedName("deliveryTime")
    public Date deliveryTime;
    @SerializedName("dateCreated")
    public Date dateCreated;

    /**
     * Money fields are copied straight from the server replies, and this class does no arithmetic
     * on them. getItemsTotal computes its own sum from the items instead.
     */
    @SerializedName("amount")
    public BigDecimal amount;
    @SerializedName("subTotal")
    public BigDecimal subTotal;
    /**
     * When the sync reply leaves this null, applySyncOrderDto falls back to subTotal.
     */
    @SerializedName("subTotalWithoutDelivery")
    public BigDecimal subTotalWithoutDelivery;
    @SerializedName("totalTaxes")
    public BigDecimal totalTaxes;
    @SerializedName("totalDiscounts")
    public BigDecimal totalDiscounts;
    @SerializedName("serviceFee")
    public BigDecimal serviceFee;
    @SerializedName("surcharge")
    public BigDecimal surcharge;
    @SerializedName("pointsSpent")
    public Integer pointsSpent;
    @SerializedName("maxPointsUsableForOrder")
    public Integer maxPointsUsableForOrder;
    /**
     * Set only by applyOrderDetail; neither the OrderVo constructor nor the sync path touches it.
     */
    @SerializedName("pointsEarned")
    public Integer pointsEarned;
    @SerializedName("selectedGifts")
    public List<FreeOrderItem> selectedGifts;
    /**
     * Copied through unchanged by every constructor and apply path.
     */
    @SerializedName("changeFrom")
    public BigDecimal changeFrom;
    /**
     * Never null after either apply method, which resolves a missing type to PaymentType.UNKNOWN.
     */
    @SerializedName("paymentType")
    public PaymentType paymentType;

    /**
     * The sync path fills this from maxFreeOrderItems.
     */
    @SerializedName("maxGiftsQty")
    public Integer maxGiftsQty;
    /**
     * Sum of selected gift quantities; see applySyncOrderDto for when it is reset to null.
     */
    @SerializedName("selectedGiftsCount")
    public Integer selectedGiftsCount;
    @SerializedName("canUsePromoCode")
    public Boolean canUsePromoCode;

    @SerializedName("note")
    public String note;
    /**
     * Holds only the table's id, taken from the table object in the OrderVo constructor and in
     * applyOrderDetail.
     */
    @SerializedName("tableId")
    public String tableId;
    @SerializedName("serviceItems")
    public List<OrderService> serviceItems;
    @SerializedName("partySize")
    public Integer partySize;
    @SerializedName("orderType")
    public OrderType orderType;
    @SerializedName("orderStatus")
    public OrderStatus orderStatus;
    /**
     * Gson accepts either "paymentStatus" or "payStatus" as the key.
     */
    @SerializedName(value = "paymentStatus", alternate = {"payStatus"})
    public PaymentStatus paymentStatus;
    /**
     * Replaced with null by applySyncOrderDto when the sync reply has no items, so readers must
     * check for null, as getItemCount and getTotalQuantity do.
     */
    @SerializedName("orderItems")
    public List<OrderItem> orderItems;
    @SerializedName("number")
    public Long number;
    @SerializedName("promoCodes")
    public List<PromoCode> promoCodes;
    // expected order completion time
    @SerializedName("expectedTime")
    public Date expectedTime;
    // interval in minutes to the expected order completion
    @SerializedName("expectedIntervalInMinutes")
    public Integer expectedIntervalInMinutes;
    /**
     * Like the expected time fields above, overwritten by both apply methods.
     */
    @SerializedName("expectedWarningMessage")
    public String expectedWarningMessage;
    /**
     * Updated by the OrderVo constructor and by applySyncOrderDto, but not by applyOrderDetail.
     */
    @SerializedName("orderCannotBeProcessed")
    public Boolean orderCannotBeProcessed;

    /**
     * Rebuilt or cleared by the apply methods whenever the payment type or store changes;
     * otherwise kept as is.
     */
    @SerializedName("paymentInstrument")
    public PaymentInstrument paymentInstrument;

    // when set, takes precedence over the store's id
    @SerializedName("newStoreId")
    public String newStoreId;
    /**
     * Set to true by markStoreChanged; no method here resets it to false.
     */
    @SerializedName("storeChanged")
    public Boolean storeChanged;

    /**
     * Gives a new local order a random UUID as its id.
     */
    public OrderDto() {
        this(UUID.randomUUID().toString());
    }

    /**
     * Starts every order as TAKE_OUT with an empty, mutable item list. The OrderVo constructor
     * overwrites both values afterwards.
     */
    public OrderDto(String orderId) {
        this.orderId = orderId;

        orderType = OrderType.TAKE_OUT;
        orderItems = new ArrayList<>();
    }

    /**
     * Copies the view model field by field, so orderItems, store and selectedGifts refer to the
     * same objects as in the OrderVo. Address and table are reduced to their ids, and
     * subTotalWithoutDelivery comes from the getter rather than a field.
     */
    public OrderDto(OrderVo order) {
        this(order.orderId);

        this.store = order.store;
        this.deliveryAddress = order.deliveryAddress != null ? order.deliveryAddress.addressId : null;
        this.deliveryTime = order.deliveryTime;

        this.amount = order.amount;
        this.serviceFee = order.serviceFee;
        this.surcharge = order.surcharge;
        this.subTotal = order.subTotal;
        this.subTotalWithoutDelivery = order.getSubTotalWithoutDelivery();
        this.totalTaxes = order.totalTaxes;
        this.totalDiscounts = order.totalDiscounts;
        this.dateCreated = order.dateCreated;
        this.orderType = order.orderType;
        this.orderStatus = order.orderStatus;
        this.number = order.number;
        this.maxPointsUsableForOrder = order.maxPointsUsableForOrder;
        this.paymentStatus = order.paymentStatus;
        this.paymentType = order.paymentType;
        this.pointsSpent = order.pointsSpent;
        this.note = order.note;
        this.orderItems = order.orderItems;
        this.changeFrom = order.changeFrom;
        this.paymentInstrument = order.paymentInstrument;

        this.partySize = order.partySize;
        this.tableId = order.table != null ? order.table.id : null;

        this.storeChanged = order.storeChanged;
        this.maxGiftsQty = order.maxGiftsQty;
        this.selectedGiftsCount = order.selectedGiftsCount;
        this.selectedGifts = order.selectedGifts;

        // The order's promo codes are sent, wrapped as PromoCode objects.
        this.promoCodes = PromoCode.fromList(order.getPromoCodes());
        this.canUsePromoCode = order.canUsePromoCode;

        this.expectedTime = order.expectedTime;
        this.expectedIntervalInMinutes = order.expectedIntervalInMinutes;
        this.expectedWarningMessage = order.expectedWarningMessage;
        this.orderCannotBeProcessed = order.orderCannotBeProcessed;
    }

    @Override
    public String getText() {
        return orderId;
    }

    /**
     * Overwrites this order with the server's detail reply. A null reply does nothing, and a reply
     * whose id differs is logged and ignored. Objects.equals means two null ids count as a match.
     */
    public void applyOrderDetail(OrderDetailsResponse orderDetailResponse) {
        if (orderDetailResponse == null) {
            return;
        }

        if (!Objects.equals(orderId, orderDetailResponse.orderId)) {
            AppLogger.error(OrderDto.class, "Attempt to apply OrderDetailDto with different id " + orderDetailResponse.orderId);
            return;
        }

        // Computed before store is replaced at the end of the method, so it compares the old store
        // with the new one.
        boolean isStoreChanged = !Objects.equals(store, orderDetailResponse.store);

        amount = orderDetailResponse.amount;
        subTotal = orderDetailResponse.subTotal;
        subTotalWithoutDelivery = orderDetailResponse.subTotalWithoutDelivery;
        totalTaxes = orderDetailResponse.totalTaxes;
        totalDiscounts = orderDetailResponse.totalDiscounts;
        serviceFee = orderDetailResponse.serviceFee;
        surcharge = orderDetailResponse.surcharge;
        maxPointsUsableForOrder = orderDetailResponse.maxPointsUsableForOrder;
        dateCreated = orderDetailResponse.dateCreated;
        deliveryTime = orderDetailResponse.deliveryTime;
        orderStatus = orderDetailResponse.orderStatus;
        orderType = orderDetailResponse.orderType;
        number = orderDetailResponse.number;
        note = orderDetailResponse.note;
        partySize = orderDetailResponse.partySize;
        changeFrom = orderDetailResponse.changeFrom;

        deliveryAddress = orderDetailResponse.deliveryAddress != null ? orderDetailResponse.deliveryAddress.addressId : null;
        tableId = orderDetailResponse.table != null ? orderDetailResponse.table.id : null;

        pointsEarned = orderDetailResponse.pointsEarned;
        pointsSpent = orderDetailResponse.pointsSpent;
        paymentStatus = orderDetailResponse.paymentStatus;
        expectedTime = orderDetailResponse.expectedTime;
        expectedIntervalInMinutes = orderDetailResponse.expectedIntervalInMinutes;
        expectedWarningMessage = orderDetailResponse.expectedWarningMessage;
        // The payment type is resolved in order: paymentType, then wantPayBy, then UNKNOWN. For
        // example, a null paymentType with wantPayBy CARD resolves to CARD.
        PaymentType newPaymentType = orderDetailResponse.paymentType != null
                ? orderDetailResponse.paymentType
                : orderDetailResponse.wantPayBy != null ? orderDetailResponse.wantPayBy : PaymentType.UNKNOWN;
        // The instrument is rebuilt only when the type changes or the store differs. If neither
        // changed, the current instrument is kept, even for MOBILE.
        if (paymentType != newPaymentType || isStoreChanged) {
            paymentType = newPaymentType;

            switch (paymentType) {
                case UNKNOWN:
                    paymentInstrument = null;
                    break;
                case CASH:
                case CARD:
                case MOBILE:
                case GIFT_CARD:
                    // The new instrument is built from the incoming store's processor type, not
                    // the current one, since store is only replaced below.
                    paymentInstrument = PaymentInstrument.createForType(paymentType, orderDetailResponse.store.paymentProcessorType);
                    break;
            }
        }

        serviceItems = orderDetailResponse.serviceItems;

        promoCodes = orderDetailResponse.promoCodes;
        canUsePromoCode = orderDetailResponse.canUsePromoCode;

        store = orderDetailResponse.store;
    }

    /**
     * Merges a sync summary into this order. A null summary is logged and ignored. A null local id
     * takes the summary's id, while a different non-null id is logged and the call stops before
     * any field changes. Note that the subTotalWithoutDelivery fallback writes into the summary
     * object itself, before the id check.
     */
    public void applySyncOrderDto(OrderSummary syncOrderDto) {
        if (syncOrderDto == null) {
            AppLogger.warn(TAG, "syncOrderDto is null");
            return;
        }

        if (syncOrderDto.subTotalWithoutDelivery == null) {
            AppLogger.warn(TAG, "syncOrderDto.subTotalWithoutDelivery is null");
            syncOrderDto.subTotalWithoutDelivery = syncOrderDto.subTotal;
        }

        if (orderId == null) {
            orderId = syncOrderDto.orderId;
        } else if (!orderId.equals(syncOrderDto.orderId)) {
            AppLogger.error(TAG, "trying to update order with id " + orderId + " using syncOrderDto with id " + syncOrderDto.orderId);
            return;
        }

        // Taken before the store field is overwritten at the end, so it reflects whether the store
        // actually changed.
        boolean isStoreChanged = !Objects.equals(store, syncOrderDto.store);

        amount = syncOrderDto.amount;
        pointsSpent = syncOrderDto.pointsSpent;
        subTotal = syncOrderDto.subTotal;
        subTotalWithoutDelivery = syncOrderDto.subTotalWithoutDelivery;
        totalTaxes = syncOrderDto.totalTaxes;
        totalDiscounts = syncOrderDto.totalDiscounts;
        serviceFee = syncOrderDto.serviceFee;
        surcharge = syncOrderDto.surcharge;
        maxPointsUsableForOrder = syncOrderDto.maxPointsUsableForOrder;
        dateCreated = syncOrderDto.dateCreated;
        deliveryTime = syncOrderDto.deliveryTime;
        orderStatus = syncOrderDto.orderStatus;
        orderType = syncOrderDto.orderType;
        number = syncOrderDto.number;
        note = syncOrderDto.note;
        partySize = syncOrderDto.partySize;
        changeFrom = syncOrderDto.changeFrom;

        deliveryAddress = syncOrderDto.deliveryAddressId;
        tableId = syncOrderDto.tableId;
        expectedTime = syncOrderDto.expectedTime;
        expectedIntervalInMinutes = syncOrderDto.expectedIntervalInMinutes;
        expectedWarningMessage = syncOrderDto.expectedWarningMessage;
        orderCannotBeProcessed = syncOrderDto.orderCannotBeProcessed;

        // payment status is not taken from the sync data, only defaulted
        if (paymentStatus == null) {
            paymentStatus = PaymentStatus.UNPAID;
        }

        // Uses wantPayBy unless it is null, in which case the type is UNKNOWN. The paymentType
        // field of the summary is not consulted here.
        PaymentType newPaymentType = syncOrderDto.wantPayBy != null && syncOrderDto.wantPayBy != PaymentType.UNKNOWN
                ? syncOrderDto.wantPayBy : PaymentType.UNKNOWN;
        if (paymentType != newPaymentType || isStoreChanged) {
            paymentType = newPaymentType;

            switch (paymentType) {
                case UNKNOWN:
                    paymentInstrument = null;
                    break;
                case CASH:
                case CARD:
                case GIFT_CARD:
                    paymentInstrument = PaymentInstrument.createForType(paymentType, syncOrderDto.store.paymentProcessorType);
                    break;
                case MOBILE:
                    // Builds a new instrument when there is none or only a placeholder; otherwise
                    // the instrument is looked up again.
                    if (paymentInstrument == null || paymentInstrument.isPlaceholder()) {
                        paymentInstrument = PaymentInstrument.createForType(paymentType, syncOrderDto.store.paymentProcessorType);
                    } else {
                        // an existing non-placeholder instrument is refreshed from the store's payment processor
                        paymentInstrument = syncOrderDto.store.getPaymentProcessor().findInstrument(syncOrderDto.store.paymentProcessorHash);
                    }
                    break;
            }
        }

        // Despite its name, this map indexes the local items by orderItemId. Local items with an
        // empty id are skipped, and for duplicate ids the later item wins.
        Map<String, OrderItem> remoteItemsIndex = new HashMap<>();

        if (orderItems != null) {
            for (OrderItem orderItem : orderItems) {
                if (TextUtils.isEmpty(orderItem.orderItemId)) {
                    AppLogger.warn(TAG, "local orderItem without id");
                    continue;
                }

                remoteItemsIndex.put(orderItem.orderItemId, orderItem);
            }
        }

        // The result follows the summary's order. Only items present in both lists survive: local
        // items absent from the summary are dropped, and summary items with no local match are
        // skipped with a warning.
        List<OrderItem> newOrderItems = new ArrayList<>();

        if (syncOrderDto.orderItems != null && !syncOrderDto.orderItems.isEmpty()) {
            for (SyncOrderItem syncItem : syncOrderDto.orderItems) {
                if (TextUtils.isEmpty(syncItem.orderItemId)) {
                    AppLogger.warn(TAG, "remote orderItem without id");
                    continue;
                }

                OrderItem localItem = remoteItemsIndex.get(syncItem.orderItemId);

                if (localItem == null) {
                    AppLogger.warn(TAG, "unexpected order item in syncOrderDto");
                    continue;
                }

                // Each matched local item is updated in place from its sync counterpart, so
                // outside references to it see the change.
                localItem.applySync(syncItem);

                newOrderItems.add(localItem);
            }

            orderItems = newOrderItems;
        } else {
            // An empty or missing item list in the summary clears the items to null, not to an
            // empty list.
            orderItems = null;
        }

        serviceItems = syncOrderDto.serviceItems;

        maxGiftsQty = syncOrderDto.maxFreeOrderItems;

        // count of selected gifts
        int quantityFromAutoApprove = 0;

        // Sums the quantities of every selected free item. For example, gifts with quantities 2
        // and 1 give 3.
        if (syncOrderDto.selectedFreeOrderItems != null && syncOrderDto.selectedFreeOrderItems.size() > 0) {
            for (FreeOrderItem gift : syncOrderDto.selectedFreeOrderItems) {
                quantityFromAutoApprove += gift.quantity;
            }
        }

        // A positive sum replaces the count. A zero sum clears a previously positive count to
        // null, and leaves a null or non-positive count as it was.
        if (quantityFromAutoApprove > 0) {
            selectedGiftsCount = quantityFromAutoApprove;
        } else if (selectedGiftsCount != null && selectedGiftsCount > 0) {
            selectedGiftsCount = null;
        }

        selectedGifts = syncOrderDto.selectedFreeOrderItems;

        promoCodes = syncOrderDto.promoCodes;
        canUsePromoCode = syncOrderDto.canUsePromoCode;

        // store is assigned last
        store = syncOrderDto.store;
    }

    /**
     * Falls back to the current time without storing it, so each call on an undated order returns
     * a fresh Date.
     */
    public Date getDateCreated() {
        return dateCreated != null ? dateCreated : new Date();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || OrderDto.class != o.getClass()) {
            return false;
        }

        OrderDto that = (OrderDto) o;
        return Objects.equals(orderId, that.orderId);
    }

    /**
     * Prefixes the day label (today, yesterday or nothing) to the full weekday name, month name
     * and day of month. The format uses the default locale. Returns an empty string when there is
     * no creation date.
     */
    public String getDateLabel() {
        if (dateCreated == null) {
            return "";
        }

        DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d");
        return getDayLabel(dateCreated) + dateFormat.format(dateCreated);
    }

    /**
     * Compares year and day-of-year against the device calendar. Going back one day also rolls the
     * year, so a January 1 "today" still matches a December 31 date as yesterday. Yesterday is
     * checked first, and any other date gives an empty string.
     */
    private String getDayLabel(Date dateTime) {
        Calendar dateCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        Calendar yesterdayCalendar = Calendar.getInstance();

        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
        dateCalendar.setTime(dateTime);

        if (yesterdayCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) &&
                yesterdayCalendar.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR)) {
            return Application.getInstance().getString(R.string.yesterday_slash);
        }

        if (todayCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) &&
                todayCalendar.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR)) {
            return Application.getInstance().getString(R.string.today_slash);
        }

        return "";
    }

    /**
     * Returns the first item whose orderItemId equals the given id. Returns null for an empty id,
     * for no items, or for no match.
     */
    public OrderItem findItemById(String id) {
        if (!TextUtils.isEmpty(id) && orderItems != null && !orderItems.isEmpty()) {
            for (OrderItem item : orderItems) {
                if (Objects.equals(id, item.orderItemId)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Same search as findItemById, but it matches on menuItemId. When several items share that
     * value, the first one in list order wins.
     */
    public OrderItem findItemByRemoteId(String id) {
        if (!TextUtils.isEmpty(id) && orderItems != null && !orderItems.isEmpty()) {
            for (OrderItem item : orderItems) {
                if (Objects.equals(id, item.menuItemId)) {
                    return item;
                }
            }
        }

        return null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only orderId; a null id hashes to 0.
        return orderId != null ? orderId.hashCode() : 0;
    }

    public int getItemCount() {
        return orderItems == null ? 0 : orderItems.size();
    }

    public String getStoreId() {
        return !TextUtils.isEmpty(newStoreId)
                ? newStoreId
                : store != null
                ? store.storeId
                : null;
    }

    /**
     * Sums item quantities rather than counting list entries. For example, two items with
     * quantities 3 and 2 give 5, while getItemCount gives 2.
     */
    public int getTotalQuantity() {
        int quantity = 0;

        if (orderItems != null) {
            for (OrderItem item : orderItems) {
                quantity += item.quantity;
            }
        }

        return quantity;
    }

    /**
     * Multiplies each item's localTotalPrice by its quantity and adds the results. For example,
     * 2.50 × 3 plus 4.00 × 1 gives 11.50. This is computed locally and can differ from the
     * server's subTotal.
     */
    public BigDecimal getItemsTotal() {
        BigDecimal itemsTotal = BigDecimal.ZERO;

        if (orderItems != null) {
            for (OrderItem item : orderItems) {
                itemsTotal = itemsTotal.add(item.localTotalPrice.multiply(BigDecimal.valueOf(item.quantity)));
            }
        }

        return itemsTotal;
    }

    /**
     * True only when both expected-time fields are set and the status is not CLOSED, CANCELED or
     * VOID. A null status with both times set counts as active.
     */
    public boolean isOrderActive() {
        return expectedTime != null && expectedIntervalInMinutes != null &&
                orderStatus != OrderStatus.CLOSED && orderStatus != OrderStatus.CANCELED && orderStatus != OrderStatus.VOID;
    }

    public void markStoreChanged() {
        storeChanged = true;
    }

    /**
     * Builds a JSON-like string with the id, the resolved store id, the item count and the status.
     * The status is printed unquoted and shows as null when unset.
     */
    @Override
    public String toString() {
        return "{ " +
                "\"OrderDtoId\": \"" + orderId + "\", " +
                "\"storeId\": \"" + getStoreId() + "\", " +
                "\"itemsCount\": " + getItemCount() + ", " +
                "\"status\": " + orderStatus +
                " }";
    }

    /**
     * Gson reads each status from the numeric string in its annotation, and value holds the same
     * number. Payment is unavailable only for CANCELED and VOID, and feedback is available only
     * for CLOSED.
     */
    public enum OrderStatus {
        @SerializedName("0")
        DRAFT(0, R.color.status_closed, R.drawable.ic_order_status_draft, R.drawable.ic_order_status_draft_colored, R.string.order_status_draft, true, false),
        @SerializedName("1")
        NEW(1, R.color.status_new, R.drawable.ic_order_status_new, R.drawable.ic_order_status_new_colored, R.string.order_status_new, true, false),
        @SerializedName("2")
        ON_HOLD(2, R.color.status_closed, R.drawable.ic_status_on_hold, R.drawable.ic_status_on_hold_colored, R.string.order_status_on_hold, true, false),
        @SerializedName("3")
        CHANGED(3, R.color.status_progress, R.drawable.ic_status_changed, R.drawable.ic_status_changed_colored, R.string.order_status_changed, true, false),
        @SerializedName("4")
        CONFIRMED(4, R.color.status_progress, R.drawable.ic_order_status_confirmed, R.drawable.ic_order_status_confirmed_colored, R.string.order_status_confirmed, true, false),
        @SerializedName("5")
        IN_PROGRESS(5, R.color.status_progress, R.drawable.ic_order_status_inprogress, R.drawable.ic_order_status_inprogress_colored, R.string.order_status_in_progress, true, false),
        @SerializedName("6")
        DONE(6, R.color.status_positive, R.drawable.ic_order_status_ready, R.drawable.ic_order_status_ready_colored, R.string.order_status_done, true, false),
        @SerializedName("7")
        ASSIGN_TO_DRIVER(7, R.color.status_progress, R.drawable.ic_status_assigned, R.drawable.ic_status_assigned_colored, R.string.order_status_assign_driver, true, false),
        @SerializedName("8")
        ON_DELIVERY(8, R.color.status_progress, R.drawable.ic_order_status_delivery, R.drawable.ic_order_status_delivery_colored, R.string.order_status_delivery, true, false),
        @SerializedName("9")
        DELIVERED(9, R.color.status_positive, R.drawable.ic_status_delivered, R.drawable.ic_status_delivered_colored, R.string.order_status_delivered, true, false),

        @SerializedName("10")
        CANCELED(10, R.color.status_negative, R.drawable.ic_order_status_canceled, R.drawable.ic_order_status_canceled_colored, R.string.order_status_canceled, false, false),
        @SerializedName("11")
        CLOSED(11, R.color.status_closed, R.drawable.ic_order_status_closed, R.drawable.ic_order_status_closed_colored, R.string.order_status_closed, true, true),
        @SerializedName("12")
        VOID(12, R.color.status_negative, R.drawable.ic_order_status_void, R.drawable.ic_order_status_void_colored, R.string.order_status_void, false, false),
        @SerializedName("13")
        PREPARING(13, R.color.status_progress, R.drawable.ic_order_status_inprogress, R.drawable.ic_order_status_inprogress_colored, R.string.order_status_preparing, true, false),
        @SerializedName("14")
        ASSEMBLING(14, R.color.status_progress, R.drawable.ic_order_status_inprogress, R.drawable.ic_order_status_inprogress_colored, R.string.order_status_assembling, true, false);

        private final int value;
        private final int colorRes;
        private final int iconRes;
        private final int iconResColored;
        private final int nameRes;
        private final boolean paymentAvailable;
        private final boolean feedbackAvailable;

        /**
         * Arguments give, in order: the code, color, plain icon, colored icon, label, payment flag
         * and feedback flag.
         */
        OrderStatus(int value, int colorRes, int iconRes, int iconResColored, int nameRes, boolean paymentAvailable, boolean feedbackAvailable) {
            this.value = value;
            this.colorRes = colorRes;
            this.iconRes = iconRes;
            this.iconResColored = iconResColored;
            this.nameRes = nameRes;
            this.paymentAvailable = paymentAvailable;
            this.feedbackAvailable = feedbackAvailable;
        }

        public int getColorRes() {
            return colorRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIconResColored() {
            return iconResColored;
        }

        public int getNameRes() {
            return nameRes;
        }

        public int getValue() {
            return value;
        }

        public boolean isFeedbackAvailable() {
            return feedbackAvailable;
        }

        public boolean isPaymentAvailable() {
            return paymentAvailable;
        }
    }

    /**
     * Only GIFT_CARD and MOBILE are marked online. UNKNOWN reuses the cash on-site text as its
     * name and the on-site icon.
     */
    public enum PaymentType {
        @SerializedName("0")
        UNKNOWN(0, false, R.string.payment_cash_onsite_with, R.string.payment_unknown_with, R.drawable.ic_payment_onsite),
        @SerializedName("1")
        CASH(1, false, R.string.cash_onsite, R.string.payment_cash_onsite_with, R.drawable.ic_payment_onsite),
        @SerializedName("2")
        CARD(2, false, R.string.card_onsite, R.string.payment_card_onsite_with, R.drawable.ic_payment_card),
        @SerializedName("3")
        GIFT_CARD(3, true, R.string.gift_card, R.string.payment_gift_card_with, R.drawable.ic_payment_card),
        @SerializedName("4")
        MOBILE(4, true, R.string.enter_card, R.string.payment_mobile_with, R.drawable.ic_payment_card);

        private final int rawValue;
        private final boolean online;
        private final int nameRes;
        private final int iconRes;
        private final int withNameRes;

        /**
         * The parameter order puts withNameRes before iconRes, while the constant lists above
         * follow that same order.
         */
        PaymentType(int rawValue, boolean online, int nameRes, int withNameRes, int iconRes) {
            this.rawValue = rawValue;
            this.online = online;
            this.nameRes = nameRes;
            this.withNameRes = withNameRes;
            this.iconRes = iconRes;
        }

        /**
         * Codes 1 to 4 map to their types. Code 0 and any other number, such as 7 or -1, give
         * UNKNOWN.
         */
        public static PaymentType fromRawValue(int rawValue) {
            switch (rawValue) {
                case 0:
                default:
                    return UNKNOWN;
                case 1:
                    return CASH;
                case 2:
                    return CARD;
                case 3:
                    return GIFT_CARD;
                case 4:
                    return MOBILE;
            }
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }

        public int getValue() {
            return rawValue;
        }

        public int getWithNameRes() {
            return withNameRes;
        }

        public boolean isOnline() {
            return online;
        }
    }

    /**
     * Codes start at 1. A status absent from the reply stays null until applySyncOrderDto defaults
     * it to UNPAID.
     */
    public enum PaymentStatus {
        @SerializedName("1")
        UNPAID(R.string.payment_status_unpaid, R.drawable.ic_status_unpaid_colored),
        @SerializedName("2")
        PAID(R.string.payment_status_paid, R.drawable.ic_status_paid_colored),
        @SerializedName("3")
        REFUND(R.string.payment_status_refunded, R.drawable.ic_status_refund_colored);

        public final int nameRes;
        public final int iconRes;

        PaymentStatus(int nameRes, int iconRes) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * There is no code 2. Each filterValue is the id written as a string, and it matches the Gson
     * code.
     */
    public enum OrderType {
        @SerializedName("1")
        DINE_IN(1, R.string.order_type_dine_in, R.drawable.ic_dine_in, "1"),
        @SerializedName("3")
        TAKE_OUT(3, R.string.order_type_takeout, R.drawable.ic_take_out, "3"),
        @SerializedName("4")
        DELIVERY(4, R.string.order_type_delivery, R.drawable.ic_delivery, "4"),
        @SerializedName("5")
        QUICK(5, R.string.order_type_quick, R.drawable.ic_take_out, "5");

        public final String filterValue;
        public final int id;
        public final int nameRes;
        public final int iconRes;

        OrderType(int id, int nameRes, int iconRes, String filterValue) {
            this.id = id;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.filterValue = filterValue;
        }

        /**
         * Returns null for a null input or for any value other than "1", "3", "4" or "5". For
         * example, "2" gives null.
         */
        public static OrderType fromFilterValue(String serviceType) {
            if (serviceType == null) {
                return null;
            }

            if (serviceType.equals("1")) {
                return DINE_IN;
            }

            if (serviceType.equals("3")) {
                return TAKE_OUT;
            }

            if (serviceType.equals("4")) {
                return DELIVERY;
            }

            if (serviceType.equals("5")) {
                return QUICK;
            }

            return null;
        }

        /**
         * Keeps the enabled service types that carry an order type, in input order, without
         * removing duplicates. A null list gives an empty, mutable list.
         */
        public static List<OrderType> getTypeForChoice(List<ServiceType> allowedServiceTypes) {
            List<OrderType> result = new ArrayList<>();

            if (allowedServiceTypes != null) {
                for (ServiceType allowed : allowedServiceTypes) {
                    if (allowed.enabled && allowed.orderType != null) {
                        result.add(allowed.orderType);
                    }
                }
            }

            return result;
        }
    }
}
