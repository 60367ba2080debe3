/*
 * Models an order that is still being placed: it is created from an OrderDto, refreshed in place
 * by updateFrom, and read by views through its public fields and checks. Most checks read the
 * store field, which the constructor does not set, so updateFrom or a direct assignment must
 * supply it before they are called. The payment checks build on each other: isPaymentRequired
 * feeds isCheckoutAllowed, which feeds needsPaymentInstrument and isReady. getNextStep runs a
 * fixed sequence of checks and returns the first OrderNextStep that applies, and each step
 * supplies its own button label and enabled flag.
 */
package app.order.model;

import android.content.Context;
import android.text.TextUtils;

import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.order.local.OrderState;
import app.order.local.PendingOrderStore;
import app.payment.model.PaymentInstrument;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.application.Application;
import app.common.helpers.CollectionUtils;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.order.network.dto.FreeOrderItem;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderStatus;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderType;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentStatus;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentType;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.order.network.dto.OrderService;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * View model for an order - model for views displaying the order being placed.
 */
public class OrderVo extends OrderBase implements PendingOrderStore, OrderState {

    /**
     * Log tag used when getSubTotalWithoutDelivery has to fall back to zero.
     */
    private static final String TAG = "OrderVo";
    @SerializedName("expectedTime")
    public Date expectedTime;
    @SerializedName("expectedIntervalInMinutes")
    public Integer expectedIntervalInMinutes;
    @SerializedName("expectedWarningMessage")
    public String expectedWarningMessage;
    @SerializedName("orderCannotBeProcessed")
    public Boolean orderCannotBeProcessed;

    @SerializedName("orderId")
    public String orderId;
    @SerializedName("store")
    public StoreDetails store;
    @SerializedName("deliveryTime")
    public Date deliveryTime;
    @SerializedName("amount")
    public BigDecimal amount;
    @SerializedName("serviceFee")
    public BigDecimal serviceFee;
    @SerializedName("surcharge")
    public BigDecimal surcharge;
    @SerializedName("subTotal")
    public BigDecimal subTotal;
    @SerializedName("subTotalWithoutDelivery")
    public BigDecimal subTotalWithoutDelivery;
    @SerializedName("totalTaxes")
    public BigDecimal totalTaxes;
    @SerializedName("totalDiscounts")
    public BigDecimal totalDiscounts;
    @SerializedName("dateCreated")
    public Date dateCreated;
    @SerializedName("orderType")
    public OrderType orderType;
    @SerializedName("orderStatus")
    public OrderStatus orderStatus;
    @SerializedName("number")
    public Long number;
    @SerializedName("maxPointsUsableForOrder")
    public Integer maxPointsUsableForOrder;
    @SerializedName("paymentStatus")
    public PaymentStatus paymentStatus;
    @SerializedName("paymentType")
    public PaymentType paymentType;
    @SerializedName("pointsSpent")
    public Integer pointsSpent;
    @SerializedName("note")
    public String note;
    @SerializedName("orderItems")
    public List<OrderItem> orderItems;
    @SerializedName("deliveryAddress")
    public Address deliveryAddress;
    @SerializedName("table")
    public Table table;
    @SerializedName("serviceItems")
    public List<OrderService> serviceItems;
    @SerializedName("partySize")
    public Integer partySize;
    @SerializedName("changeFrom")
    public BigDecimal changeFrom;
    @SerializedName("paymentInstrument")
    public PaymentInstrument paymentInstrument;
    @SerializedName("selectedGifts")
    public List<FreeOrderItem> selectedGifts;
    @SerializedName("maxGiftsQty")
    public Integer maxGiftsQty;
    @SerializedName("selectedGiftsCount")
    public Integer selectedGiftsCount;
    @SerializedName("promoCodes")
    public List<String> promoCodes;

    @SerializedName("canUsePromoCode")
    public Boolean canUsePromoCode;

    @SerializedName("storeChanged")
    public Boolean storeChanged;

    /**
     * Package-private; copies the DTO fields except store, deliveryAddress and table, which stay
     * null until updateFrom or a direct assignment sets them.
     */
    OrderVo(final OrderDto dto) {
        orderId = dto.orderId;
        deliveryTime = dto.deliveryTime;
        amount = dto.amount;
        serviceFee = dto.serviceFee;
        surcharge = dto.surcharge;
        subTotal = dto.subTotal;
        subTotalWithoutDelivery = dto.subTotalWithoutDelivery;
        totalTaxes = dto.totalTaxes;
        totalDiscounts = dto.totalDiscounts;
        dateCreated = dto.dateCreated;
        orderType = dto.orderType;
        orderStatus = dto.orderStatus;
        number = dto.number;
        maxPointsUsableForOrder = dto.maxPointsUsableForOrder;
        paymentStatus = dto.paymentStatus;
        paymentType = dto.paymentType;
        pointsSpent = dto.pointsSpent;
        note = dto.note;
        orderItems = dto.orderItems;
        serviceItems = dto.serviceItems;
        partySize = dto.partySize;
        changeFrom = dto.changeFrom;
        paymentInstrument = dto.paymentInstrument;
        selectedGifts = dto.selectedGifts;
        maxGiftsQty = dto.maxGiftsQty;
        selectedGiftsCount = dto.selectedGiftsCount;
        // promoCodes is copied into a mutable list because addPromoCode and removePromoCode change
        // it in place.
        promoCodes = CollectionUtils.toMutableList(dto.promoCodes);
        canUsePromoCode = dto.canUsePromoCode;
        storeChanged = dto.storeChanged;
        expectedTime = dto.expectedTime;
        expectedIntervalInMinutes = dto.expectedIntervalInMinutes;
        expectedWarningMessage = dto.expectedWarningMessage;
        orderCannotBeProcessed = dto.orderCannotBeProcessed;
    }

    /**
     * Returns null when there is no address or the address has no location; otherwise asks
     * DeliveryZone for the zone among the store's zones that contains the point, so store must be
     * non-null once a location exists.
     */
    private DeliveryZone findDeliveryZone() {
        LatLng location = deliveryAddress != null ? deliveryAddress.getLocation() : null;
        if (location == null) {
            return null;
        }
        return DeliveryZone.findZoneContaining(location, store.getDeliveryZones());
    }

    /**
     * Falls back from subTotalWithoutDelivery to subTotal to zero. Example:
     * subTotalWithoutDelivery null and subTotal 12.50 gives 12.50; both null logs an error and
     * gives 0.
     */
    public BigDecimal getSubTotalWithoutDelivery() {
        if (subTotalWithoutDelivery != null) {
            return subTotalWithoutDelivery;
        } else if (subTotal != null) {
            return subTotal;
        } else {
            AppLogger.error(TAG, "getSubTotalWithoutDelivery has nothing to return except zero");
            return BigDecimal.ZERO;
        }
    }

    /**
     * Sums price times quantity over the items, with quantity narrowed by intValue(). Example:
     * 3.50 x 2 plus 1.25 x 4 gives 12.00. A null list gives 0; a null price or quantity in any
     * item throws.
     */
    public BigDecimal getItemsSubTotal() {
        BigDecimal result = BigDecimal.ZERO;
        if (orderItems != null) {
            for (OrderItem orderItem : orderItems) {
                result = result.add(orderItem.price.multiply(BigDecimal.valueOf(orderItem.quantity.intValue())));
            }
        }
        return result;
    }

    /**
     * Compares against getMinDeliveryAmount, which is 0 for non-delivery orders and when no zone
     * matches, so those pass for any non-negative subtotal. Example: a subtotal of 12 against a
     * zone minimum of 15 gives false.
     */
    public boolean isMinimumAmountReached() {
        return getSubTotalWithoutDelivery().compareTo(getMinDeliveryAmount()) >= 0;
    }

    public boolean isEditable2() {
        // Adds to isDraftEditable that the store neither shows its future menu nor is ASAP only.
        return isDraftEditable() && !store.showFutureMenu && !store.isAsapOnly();
    }

    public boolean isDraftEditable() {
        // A status other than DRAFT, including null, gives false without reading store; otherwise
        // store must be non-null.
        return orderStatus == OrderStatus.DRAFT && store.isOrderingAllowed();
    }

    public boolean canSelectDeliveryTime() {
        // A delivery time already set counts as selectable even for an ASAP-only store; store is
        // read only when deliveryTime is null.
        return deliveryTime != null || !store.isAsapOnly();
    }

    public boolean hasActiveExpectedTime() {
        // Both expected-time fields must be set; CLOSED, CANCELED and VOID orders never show it,
        // while a null status counts as active.
        if (expectedTime != null && expectedIntervalInMinutes != null) {
            if (orderStatus != OrderStatus.CLOSED && orderStatus != OrderStatus.CANCELED && orderStatus != OrderStatus.VOID) {
                return true;
            }
        }
        return false;
    }

    public boolean hasActiveWarning() {
        // Same status rule as hasActiveExpectedTime, applied to a non-empty warning message.
        if (!TextUtils.isEmpty(expectedWarningMessage)) {
            if (orderStatus != OrderStatus.CLOSED && orderStatus != OrderStatus.CANCELED && orderStatus != OrderStatus.VOID) {
                return true;
            }
        }
        return false;
    }

    public boolean isTableSelectionDone() {
        return orderType == OrderType.DINE_IN && (table != null || store.hasFloorTables());
    }

    public boolean isLoyaltyEnabled() {
        // Reads global app state rather than this order, so every order gives the same answer at a
        // given moment.
        return Application.getComponent().getAppState().isThirdPartyLoyalty();
    }

    public boolean hasThirdPartyPoints() {
        // An empty note never counts. When the prefix string resource is empty, any non-empty note
        // counts; otherwise the note must contain the prefix.
        if (TextUtils.isEmpty(note)) {
            return false;
        }
        String prefix = Application.getInstance().getString(R.string.thirdPartyPoints_label_prefix);
        return TextUtils.isEmpty(prefix) || note.contains(prefix);
    }

    public boolean isStoreChanged() {
        // Unboxes null-safely: a null flag counts as false.
        return storeChanged != null && storeChanged;
    }

    public void updateFrom(final OrderDto dto) {
        // Overwrites every field the constructor copies and also store. deliveryAddress is left as
        // is, and table changes only when the DTO has a table id and a store; otherwise the
        // previous table stays.
        final StoreDetails store = dto.store;
        orderId = dto.orderId;
        this.store = store;
        deliveryTime = dto.deliveryTime;
        amount = dto.amount;
        serviceFee = dto.serviceFee;
        surcharge = dto.surcharge;
        subTotal = dto.subTotal;
        subTotalWithoutDelivery = dto.subTotalWithoutDelivery;
        totalTaxes = dto.totalTaxes;
        totalDiscounts = dto.totalDiscounts;
        dateCreated = dto.dateCreated;
        orderType = dto.orderType;
        orderStatus = dto.orderStatus;
        number = dto.number;
        maxPointsUsableForOrder = dto.maxPointsUsableForOrder;
        paymentStatus = dto.paymentStatus;
        paymentType = dto.paymentType;
        pointsSpent = dto.pointsSpent;
        note = dto.note;
        orderItems = dto.orderItems;
        serviceItems = dto.serviceItems;
        partySize = dto.partySize;
        changeFrom = dto.changeFrom;
        paymentInstrument = dto.paymentInstrument;
        selectedGifts = dto.selectedGifts;
        maxGiftsQty = dto.maxGiftsQty;
        selectedGiftsCount = dto.selectedGiftsCount;
        // Same conversion as the constructor, so promoCodes stays editable by addPromoCode and
        // removePromoCode.
        promoCodes = CollectionUtils.toMutableList(dto.promoCodes);
        canUsePromoCode = dto.canUsePromoCode;
        storeChanged = dto.storeChanged;
        expectedTime = dto.expectedTime;
        expectedIntervalInMinutes = dto.expectedIntervalInMinutes;
        expectedWarningMessage = dto.expectedWarningMessage;
        orderCannotBeProcessed = dto.orderCannotBeProcessed;

        if (!TextUtils.isEmpty(dto.tableId) && store != null) {
            table = store.findFloorPlanItem(dto.tableId);
        }
    }

    public boolean needsGiftSelection() {
        // Asks only until a selection is recorded: setSelectedGifts always sets
        // selectedGiftsCount, to 0 when cleared.
        return hasGiftsAvailable() && selectedGiftsCount == null;
    }

    @Override
    public boolean isCheckoutAllowed() {
        // Checkout requires isPaymentRequired first. The remaining checks need a non-null store
        // and exclude terminal statuses and orders for which isPaidOrRefunded is true.
        if (!isPaymentRequired()) {
            // With no payment instrument, a zero amount makes isPaymentRequired false, so such
            // orders never reach checkout.
            return false;
        }
        return store != null
                && store.hasEnabledPaymentTypes()
                && orderStatus != OrderStatus.CLOSED
                && orderStatus != OrderStatus.CANCELED
                && orderStatus != OrderStatus.VOID
                && !isPaidOrRefunded();
    }

    @Override
    public void addPromoCode(String value) {
        // Null or empty codes are ignored, the list is created on first use and duplicates are
        // skipped. Example: adding the same code twice leaves one entry.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        
        if (promoCodes == null) {
            promoCodes = new ArrayList<>();
        }
        if (!promoCodes.contains(value)) {
            promoCodes.add(value);
        }
    }

    @Override
    public boolean hasPromoCodes() {
        return promoCodes != null && !promoCodes.isEmpty();
    }

    @Override
    public boolean isPaidOrRefunded() {
        // Only PAID and REFUND count; a null status counts as unpaid.
        return paymentStatus == PaymentStatus.PAID || paymentStatus == PaymentStatus.REFUND;
    }

    @Override
    public PaymentInstrument getPaymentMethod() {
        return paymentInstrument;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the orderId alone plus the exact class, so subclasses never equal an OrderVo
        // and two orders with null ids are equal. hashCode below follows the same rule.
        if (this == o) {
            return true;
        }
        if (o == null || OrderVo.class != o.getClass()) {
            return false;
        }
        OrderVo orderVo = (OrderVo) o;
        return Objects.equals(orderId, orderVo.orderId);
    }

    @Override
    public void removePromoCode(String value) {
        // Removes the first occurrence only; null, empty or unknown codes change nothing. Example:
        // [A, B] minus A leaves [B]; removing B then sets the list to null.
        if (promoCodes == null || promoCodes.isEmpty() || TextUtils.isEmpty(value)) {
            return;
        }

        int idx = promoCodes.indexOf(value);
        if (idx != -1) {
            promoCodes.remove(idx);
        }
        // The list goes back to null when emptied, matching the lazy creation in addPromoCode.
        if (promoCodes.isEmpty()) {
            promoCodes = null;
        }
    }

    @Override
    public boolean isPaymentRequired() {
        // A chosen instrument makes payment required regardless of amount. Otherwise amount must
        // be non-null; compareTo ignores scale, so 0.00 counts as zero and needs no payment.
        if (paymentInstrument != null) {
            return true;
        }
        // If order amount is zero - there is no need to pay for order
        return amount.compareTo(BigDecimal.ZERO) != 0;
    }

    @Override
    public boolean needsOnlinePaymentSafe() {
        // needsOnlinePayment dereferences store. Any RuntimeException from it, including a null
        // store, yields false.
        try {
            return needsOnlinePayment();
        } catch (RuntimeException ex) {
            // Case: store is null throws NPE
            return false;
        }
    }

    @Override
    public int hashCode() {
        return orderId != null ? orderId.hashCode() : 0;
    }

    @Override
    public void setPromoCodes(List<String> promo) {
        // Keeps the caller's list by reference, so later addPromoCode and removePromoCode calls
        // change that same list.
        promoCodes = promo;
    }

    @Override
    public List<String> getPromoCodes() {
        return promoCodes;
    }

    @Override
    public boolean shouldShowPromoCodes() {
        // True when promo codes exist or canAddPromoCode is true.
        return hasPromoCodes() || canAddPromoCode();
    }

    @Override
    public boolean needsOnlinePayment() {
        // store must be non-null here; needsOnlinePaymentSafe wraps this call for that case. All
        // conditions must hold: a store that can pay online, a non-terminal unpaid order, a
        // non-zero amount and an online instrument.
        if (!store.canPayOnline()) {
            return false;
        }

        return orderStatus != OrderStatus.CLOSED
                && orderStatus != OrderStatus.CANCELED
                && orderStatus != OrderStatus.VOID
                && !isPaidOrRefunded()
                && amount.compareTo(BigDecimal.ZERO) != 0 &&
                paymentInstrument != null && paymentInstrument.isOnline();
    }

    @Override
    public boolean needsPaymentInstrument() {
        // Because isCheckoutAllowed needs isPaymentRequired, which is false with no instrument and
        // a zero amount, free orders never ask for an instrument.
        return paymentInstrument == null && isCheckoutAllowed();
    }

    @Override
    public boolean canAddPromoCode() {
        // canUsePromoCode must be non-null: unboxing a null Boolean throws NullPointerException,
        // which shouldShowPromoCodes also reaches when no codes are held.
        return canUsePromoCode;
    }

    @Override
    public boolean isReady() {
        // Ready means checkout is allowed and no online payment is pending: either no instrument
        // or an offline one.
        if (!isCheckoutAllowed()) {
            return false;
        }

        return paymentInstrument == null || !paymentInstrument.isOnline();
    }

    @Override
    public void setPaymentMethod(PaymentInstrument paymentInstrument) {
        this.paymentInstrument = paymentInstrument;
    }

    public void setSelectedGifts(List<FreeOrderItem> selectedGifts) {
        // Null clears the selection but sets the count to 0, which still marks the selection as
        // made for needsGiftSelection.
        if (selectedGifts == null) {
            this.selectedGifts = null;
            selectedGiftsCount = 0;
            return;
        }
        if (this.selectedGifts == null || this.selectedGifts.size() == 0) {
            // With no previous selection, the caller's list is kept by reference.
            this.selectedGifts = selectedGifts;
        } else {
            // Otherwise the list is rebuilt in the new order, reusing an equivalent existing gift
            // object with its quantity and weight updated; previous gifts absent from the new list
            // are dropped.
            List<FreeOrderItem> g = new ArrayList<>();
            for (FreeOrderItem selectedGift : selectedGifts) {
                FreeOrderItem find = FreeOrderItem.findEquivalent(this.selectedGifts, selectedGift);
                if (find != null) {
                    find.quantity = selectedGift.quantity;
                    find.weight = selectedGift.weight;
                    g.add(find);
                } else {
                    g.add(selectedGift);
                }
            }
            this.selectedGifts = g;
        }
        // The count is the sum of quantities, not the number of entries. Example: existing [X x1]
        // merged with [X x2, Y x1] gives [X x2, Y x1] and a count of 3.
        int c = 0;
        for (FreeOrderItem gift : this.selectedGifts) {
            c += gift.quantity;
        }
        selectedGiftsCount = c;
    }

    public boolean isDraft() {
        return orderStatus == OrderStatus.DRAFT;
    }

    public boolean hasGiftsAvailable() {
        // Needs a DRAFT order and a positive gift limit; a null limit means no gifts.
        return isDraft() && maxGiftsQty != null && maxGiftsQty > 0;
    }

    public boolean canSpendPoints() {
        // Third-party loyalty disables spending points before the point limit is checked.
        if (Application.getComponent().getAppState().isThirdPartyLoyalty()) {
            return false;
        }
        return maxPointsUsableForOrder != null && maxPointsUsableForOrder > 0;
    }

    @Override
    public String toString() {
        return "OrderVo{" +
                "orderId='" + orderId + '\'' +
                ", restaurantId='" + (store != null ? store.storeId : "null") + '\'' +
                ", orderStatus=" + orderStatus +
                '}';
    }

    public boolean canSelectStore() {
        // Needs a non-null store and tenant for draft orders. The auto-assignment rule applies to
        // delivery only; other order types skip it.
        return isDraft() && store.tenant.isStoreSelectionEnabled() && (orderType == OrderType.DELIVERY ? !store.tenant.isDeliveryStoreAutoAssigned() : true);
    }

    /**
     * Checks run in a fixed order and the first match wins, so moving a check changes which step
     * is shown when several apply. store and orderType must be non-null, and
     * orderCannotBeProcessed must be non-null once reached, since it is unboxed. Example: a
     * delivery order with an address inside a zone, an open store and a subtotal of 12 against a
     * minimum of 15 stops at SMALL_DELIVERY_ZONE_AMOUNT.
     */
    public OrderNextStep getNextStep() {
        // Store selection is skipped once storeChanged is true.
        if (canSelectStore() && !this.isStoreChanged()) {
            return OrderNextStep.SELECT_STORE;
        }

        // The address check precedes the zone lookup below, which finds no zone without an
        // address.
        if (orderType.equals(OrderType.DELIVERY) && deliveryAddress == null) {
            return OrderNextStep.SELECT_DELIVERY_ADDRESS;
        }

        if (!store.isOrderingAllowed() || !store.hasEnabledPaymentTypes()) {
            return OrderNextStep.STORE_OUT_OF_SERVICE;
        }

        if (orderCannotBeProcessed) {
            return OrderNextStep.STORE_BUSY;
        }

        if (orderType.equals(OrderType.DELIVERY) && deliveryAddress != null) {
            // No matching zone, including for an address without a location, stops here.
            DeliveryZone zone = findDeliveryZone();
            if (zone == null) {
                return OrderNextStep.ADDRESS_NOT_IN_ZONE;
            }
        }

        // deliveryTime may be null here and is passed to the store as is.
        if (!store.isOpenForServiceType(deliveryTime, orderType)) {
            return OrderNextStep.STORE_CLOSED;
        }

        if (orderType == OrderType.DELIVERY && !isMinimumAmountReached()) {
            return OrderNextStep.SMALL_DELIVERY_ZONE_AMOUNT;
        }

        // A table is demanded only for dine-in orders at stores that have floor tables.
        if (orderType.equals(OrderType.DINE_IN) && table == null && store.hasFloorTables()) {
            return OrderNextStep.SELECT_TABLE;
        }

        // Party size is required only when the store enables it; null, zero and negative values
        // all count as missing.
        if (store.partySizeEnabled && (partySize == null || partySize <= 0)) {
            return OrderNextStep.SELECT_PARTY_SIZE;
        }

        // Applies only under third-party loyalty, and only until the note carries the points
        // prefix checked by hasThirdPartyPoints.
        if (isLoyaltyEnabled() && !hasThirdPartyPoints()) {
            return OrderNextStep.ENTER_THIRD_PARTY_POINTS;
        }

        // True only when checkout is allowed and no instrument is set yet.
        if (needsPaymentInstrument()) {
            return OrderNextStep.SELECT_PAYMENT_INSTRUMENT;
        }

        if (needsGiftSelection()) {
            return OrderNextStep.GIFT;
        }

        if (orderType.equals(OrderType.DINE_IN)) {
        }

        // Any RuntimeException from needsOnlinePayment, such as from a null store, leads to
        // CONFIRM.
        return needsOnlinePaymentSafe() ? OrderNextStep.PAY : OrderNextStep.CONFIRM;
    }

    /**
     * Returns the amount still missing for free delivery in the current delivery zone.
     *
     * <ul><li>null if the order is not a delivery, no zone matches the address or the zone price has no threshold</li>
     * <li>0 if delivery in the zone is free, no threshold is set or the subtotal already reaches it</li>
     * <li>positive if the subtotal is below the zone's minimum sum for free delivery</li></ul>
     */
    public BigDecimal getDeliveryCharge() {
        switch (orderType) {
            case DELIVERY: {
                final DeliveryZone deliveryZone = findDeliveryZone();
                if (deliveryZone == null) {
                    return null;
                }
                if (deliveryZone.isFreeDelivery()) {
                    return BigDecimal.ZERO;
                }
                if (deliveryZone.hasDeliveryPriceWithoutThreshold()) {
                    return null;
                }
                final BigDecimal minSumForFreeDelivery = deliveryZone.getMinimumSumForFreeDelivery();
                if (minSumForFreeDelivery == null) {
                    return BigDecimal.ZERO;
                }
                // Example: a free-delivery minimum of 20 with a subtotal of 15.50 returns 4.50; a
                // subtotal of 20 or more returns 0.
                if (minSumForFreeDelivery.compareTo(getSubTotalWithoutDelivery()) > 0) {
                    return minSumForFreeDelivery.subtract(getSubTotalWithoutDelivery());
                }
                return BigDecimal.ZERO;
            }

            default:
                return null;
        }
    }

    /**
     * Returns the matched zone's minimum sum for free delivery, not a charge; null when no zone
     * matches.
     */
    public BigDecimal getDeliveryZoneFee() {
        final DeliveryZone deliveryZone = findDeliveryZone();
        return deliveryZone != null ? deliveryZone.getMinimumSumForFreeDelivery() : null;
    }

    public BigDecimal getMinDeliveryAmount() {
        // The zone's minimum sum for delivery, or 0 for non-delivery orders and when no zone
        // matches. orderType must be non-null for the switch.
        switch (orderType) {
            case DELIVERY: {
                final DeliveryZone deliveryZone = findDeliveryZone();
                if (deliveryZone != null) {
                    return deliveryZone.getMinimumSumForDelivery();
                }
                break;
            }

            default:
                break;
        }
        return BigDecimal.ZERO;
    }

    /**
     * Each constant carries its own button label and an isEnabled flag. The steps that block the
     * order (out of service, closed, busy, amount too small, address outside zones) are false; the
     * steps that lead to an action are true.
     */
    public enum OrderNextStep {
        STORE_OUT_OF_SERVICE(false) {
            @Override
            public String getButtonLabel(Context context, final OrderVo orderVo) {
                return context.getString(R.string.store_have_no_supported_service_type);
            }
        },
        STORE_CLOSED(false) {
            @Override
            public String getButtonLabel(Context context, final OrderVo orderVo) {
                return context.getString(R.string.we_are_closed);
            }
        },
        // When backend returns we cannot process order at that time
        STORE_BUSY(false) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.we_are_overloaded_at_that_time);
            }
        },
        SMALL_DELIVERY_ZONE_AMOUNT(false) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                // Formats the same minimum that isMinimumAmountReached checks, without a currency
                // symbol.
                return context.getString(R.string.min_delivery_msg, FormatUtils.formatPriceNoSymbol(order.getMinDeliveryAmount()));
            }
        },
        CONFIRM(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.place_order);
            }
        },
        GIFT(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.select_gifts);
            }
        },
        // When everything checked and passed
        PAY(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.order_n_pay);
            }
        },
        // When delivery address is not matched any active zone
        ADDRESS_NOT_IN_ZONE(false) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.delivery_zone_error);
            }
        },
        SELECT_PAYMENT_INSTRUMENT(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.please_select_payment_method);
            }
        },
        SELECT_TIME(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.orderDetails_hint_selectReservationDate);
            }
        },
        SELECT_TABLE(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.select_table_error);
            }
        },
        SELECT_PARTY_SIZE(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.select_party_size_error);
            }
        },
        SELECT_STORE(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.select_store);
            }
        },
        SELECT_DELIVERY_ADDRESS(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.select_delivery_address_error);
            }
        },
        ENTER_THIRD_PARTY_POINTS(true) {
            @Override
            public String getButtonLabel(Context context, final OrderVo order) {
                return context.getString(R.string.orderDetails_hint_enterLoyaltyCard);
            }
        };

        public final boolean isEnabled;

        OrderNextStep(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        /**
         * Each constant reads its label from string resources through context; only
         * SMALL_DELIVERY_ZONE_AMOUNT reads order.
         */
        public abstract String getButtonLabel(final Context context, final OrderVo order);
    }
}
