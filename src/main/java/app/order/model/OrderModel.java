/*
 * Holds one order's details as a Gson-mapped object, filled from an OrderDetailsResponse either
 * when constructed through OrderModelMapper or later in place with copyFrom. Both paths copy every
 * field and turn the status history into a non-null list sorted by creation time, which the status
 * queries then read. The boolean helpers combine order status, payment status and store settings
 * to decide whether payment, points, feedback, a warning or an expected time apply. Promo codes
 * come only from the response, and canAddPromoCode returns false.
 */
package app.order.model;

import android.text.TextUtils;

import app.common.util.AppLogger;
import app.order.local.PendingOrderStore;

import com.google.gson.annotations.SerializedName;
import app.common.helpers.CollectionUtils;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.order.network.dto.FreeOrderItem;
import com.mirotra.customer.core.order.network.dto.OrderDetailsResponse;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderFeedback;
import com.mirotra.customer.core.order.network.dto.OrderItemDetails;
import com.mirotra.customer.core.order.network.dto.OrderService;
import com.mirotra.customer.core.order.network.dto.OrderStatusInfo;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OrderModel extends OrderBase implements PendingOrderStore {

    @SerializedName("orderId")
    public String orderId;
    @SerializedName("store")
    public StoreDetails store;
    @SerializedName("amount")
    public BigDecimal amount;

    @SerializedName("serviceFee")
    public BigDecimal serviceFee;

    @SerializedName("surcharge")
    public BigDecimal surcharge;

    @SerializedName("subTotal")
    public BigDecimal subTotal;

    @SerializedName("totalTaxes")
    public BigDecimal totalTaxes;

    @SerializedName("totalDiscounts")
    public BigDecimal totalDiscounts;

    @SerializedName("deliveryAddress")
    public Address deliveryAddress;

    @SerializedName("deliveryTime")
    public Date deliveryTime;

    @SerializedName("tips")
    public BigDecimal tips;

    @SerializedName("maxPointsUsableForOrder")
    public Integer maxPointsUsableForOrder;

    @SerializedName("pointsEarned")
    public Integer pointsEarned;

    @SerializedName("pointsSpent")
    public Integer pointsSpent;

    @SerializedName("number")
    public Long number;

    @SerializedName("changeFrom")
    public BigDecimal changeFrom;

    @SerializedName("partySize")
    public Integer partySize;

    @SerializedName("dateCreated")
    public Date dateCreated;

    @SerializedName("orderStatus")
    public OrderDto.OrderStatus orderStatus;

    @SerializedName("orderType")
    public OrderDto.OrderType orderType;

    @SerializedName("note")
    public String note;

    @SerializedName("paymentStatus")
    public OrderDto.PaymentStatus paymentStatus;

    @SerializedName("paymentType")
    public OrderDto.PaymentType paymentType;

    @SerializedName("orderItems")
    public List<OrderItemDetails> orderItems;
    @SerializedName("serviceItems")
    public List<OrderService> serviceItems;
    @SerializedName("orderReview")
    public OrderFeedback orderReview;
    @SerializedName("table")
    public Table table;
    /**
     * After the constructor or copyFrom this is never null and is ordered by created ascending;
     * getLastStatusNote depends on that order.
     */
    @SerializedName("orderStatusHistory")
    public List<OrderStatusInfo> orderStatusHistory;
    @SerializedName("selectedFreeOrderItems")
    public List<FreeOrderItem> selectedFreeOrderItems;
    /**
     * Filled through CollectionUtils.nullToEmpty on construction and copyFrom. hasPromoCodes still
     * checks for null because the field is public and can be reassigned.
     */
    @SerializedName("promoCodes")
    public List<String> promoCodes;
    @SerializedName("canUsePromoCode")
    public Boolean canUsePromoCode;
    @SerializedName("expectedTime")
    public Date expectedTime;
    @SerializedName("expectedIntervalInMinutes")
    public Integer expectedIntervalInMinutes;
    @SerializedName("expectedWarningMessage")
    public String expectedWarningMessage;

    /**
     * True only when warning text is present and the order has not reached CLOSED, CANCELED or
     * VOID. A null status counts as still open. For example, a warning on a CLOSED order gives
     * false, and the same warning with a null status gives true.
     */
    public boolean hasActiveWarning() {

        if(!TextUtils.isEmpty(expectedWarningMessage)){
            if(orderStatus != OrderDto.OrderStatus.CLOSED &&
                orderStatus != OrderDto.OrderStatus.CANCELED &&
                orderStatus != OrderDto.OrderStatus.VOID){
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private, so instances come from OrderModelMapper.toOrderDetails or other code in
     * this package. Lists and objects are taken by reference.
     */
    OrderModel(OrderDetailsResponse orderDetails) {
        this.orderId = orderDetails.orderId;
        this.store = orderDetails.store;
        this.amount = orderDetails.amount;
        this.serviceFee = orderDetails.serviceFee;
        this.surcharge = orderDetails.surcharge;
        this.subTotal = orderDetails.subTotal;
        this.totalTaxes = orderDetails.totalTaxes;
        this.totalDiscounts = orderDetails.totalDiscounts;
        this.deliveryAddress = orderDetails.deliveryAddress;
        this.deliveryTime = orderDetails.deliveryTime;
        this.tips = orderDetails.tips;
        this.maxPointsUsableForOrder = orderDetails.maxPointsUsableForOrder;
        this.pointsEarned = orderDetails.pointsEarned;
        this.pointsSpent = orderDetails.pointsSpent;
        this.number = orderDetails.number;
        this.changeFrom = orderDetails.changeFrom;
        this.partySize = orderDetails.partySize;
        this.dateCreated = orderDetails.dateCreated;
        this.orderStatus = orderDetails.orderStatus;
        this.orderType = orderDetails.orderType;
        this.note = orderDetails.note;
        this.paymentStatus = orderDetails.paymentStatus;
        this.paymentType = orderDetails.paymentType;
        this.orderItems = orderDetails.orderItems;
        this.serviceItems = orderDetails.serviceItems;
        this.orderReview = orderDetails.orderReview;
        this.table = orderDetails.table;
        this.orderStatusHistory = orderDetails.orderStatusHistory;
        if (this.orderStatusHistory != null) {
            // The sort reorders the response's own list in place, and every entry needs a non-null
            // created or compareTo throws. A null history becomes an empty list, so later loops
            // need no null check.
            Collections.sort(this.orderStatusHistory, (o1, o2) -> o1.created.compareTo(o2.created));
        } else {
            this.orderStatusHistory = new ArrayList<>();
        }
        this.selectedFreeOrderItems = orderDetails.selectedFreeOrderItems;
        this.promoCodes = CollectionUtils.nullToEmpty(orderDetails.promoCodes);
        this.canUsePromoCode = orderDetails.canUsePromoCode;
        this.expectedTime = orderDetails.expectedTime;
        this.expectedIntervalInMinutes = orderDetails.expectedIntervalInMinutes;
        this.expectedWarningMessage = orderDetails.expectedWarningMessage;
    }

    /**
     * Overwrites every field using the same rules as the constructor, so an instance other code
     * already holds can take a refreshed response. Any field the new response leaves null becomes
     * null here too.
     */
    public void copyFrom(OrderDetailsResponse orderDetails) {
        this.orderId = orderDetails.orderId;
        this.store = orderDetails.store;
        this.amount = orderDetails.amount;
        this.serviceFee = orderDetails.serviceFee;
        this.surcharge = orderDetails.surcharge;
        this.subTotal = orderDetails.subTotal;
        this.totalTaxes = orderDetails.totalTaxes;
        this.totalDiscounts = orderDetails.totalDiscounts;
        this.deliveryAddress = orderDetails.deliveryAddress;
        this.deliveryTime = orderDetails.deliveryTime;
        this.tips = orderDetails.tips;
        this.maxPointsUsableForOrder = orderDetails.maxPointsUsableForOrder;
        this.pointsEarned = orderDetails.pointsEarned;
        this.pointsSpent = orderDetails.pointsSpent;
        this.number = orderDetails.number;
        this.changeFrom = orderDetails.changeFrom;
        this.partySize = orderDetails.partySize;
        this.dateCreated = orderDetails.dateCreated;
        this.orderStatus = orderDetails.orderStatus;
        this.orderType = orderDetails.orderType;
        this.note = orderDetails.note;
        this.paymentStatus = orderDetails.paymentStatus;
        this.paymentType = orderDetails.paymentType;
        this.orderItems = orderDetails.orderItems;
        this.serviceItems = orderDetails.serviceItems;
        this.orderReview = orderDetails.orderReview;
        this.table = orderDetails.table;
        this.orderStatusHistory = orderDetails.orderStatusHistory;
        if (this.orderStatusHistory != null) {
            Collections.sort(this.orderStatusHistory, (o1, o2) -> o1.created.compareTo(o2.created));
        } else {
            this.orderStatusHistory = new ArrayList<>();
        }
        this.selectedFreeOrderItems = orderDetails.selectedFreeOrderItems;
        this.promoCodes = CollectionUtils.nullToEmpty(orderDetails.promoCodes);
        this.canUsePromoCode = orderDetails.canUsePromoCode;
        this.expectedTime = orderDetails.expectedTime;
        this.expectedIntervalInMinutes = orderDetails.expectedIntervalInMinutes;
        this.expectedWarningMessage = orderDetails.expectedWarningMessage;
    }

    @Override
    public boolean hasPromoCodes() {
        return promoCodes != null && !promoCodes.isEmpty();
    }

    @Override
    public List<String> getPromoCodes() {
        return promoCodes;
    }

    @Override
    public void setPromoCodes(List<String> list) {
    }

    /**
     * canAddPromoCode returns false, so this gives the same result as hasPromoCodes.
     */
    @Override
    public boolean shouldShowPromoCodes() {
        return hasPromoCodes() || canAddPromoCode();
    }

    @Override
    public void addPromoCode(String string) {
    }

    @Override
    public void removePromoCode(String string) {
    }

    @Override
    public boolean canAddPromoCode() {
        return false;
    }

    /**
     * Points apply only to an UNPAID order with a positive cap. A null or zero
     * maxPointsUsableForOrder gives false.
     */
    public boolean canUsePointsForPayment() {
        return paymentStatus == OrderDto.PaymentStatus.UNPAID &&
            maxPointsUsableForOrder != null && maxPointsUsableForOrder > 0;
    }

    /**
     * Scans for the entry with the greatest created. Only a strictly later time replaces the pick,
     * so on a tie the first entry in list order is kept. Returns null for an empty list.
     */
    public OrderStatusInfo getLatestStatus() {
        OrderStatusInfo latest = null;
        if (orderStatusHistory != null) {
            for (OrderStatusInfo statusInfo : orderStatusHistory) {
                if (latest == null || statusInfo.created.after(latest.created)) {
                    latest = statusInfo;
                }
            }
        }
        return latest;
    }

    /**
     * Returns the reason of the last entry in list order whose reason is non-empty. With the
     * history sorted by created, this is the newest reason, which need not belong to the latest
     * status. For example, reasons X then empty give X.
     */
    public String getLastStatusNote() {
        String note = null;
        if (orderStatusHistory != null) {
            for (OrderStatusInfo statusInfo : orderStatusHistory) {
                if (!TextUtils.isEmpty(statusInfo.reason)) {
                    note = statusInfo.reason;
                }
            }
        }
        return note;
    }

    /**
     * A lazily built sorted copy of the history. It is transient, so Gson neither writes nor reads
     * it.
     */
    private transient List<OrderStatusInfo> sortedStatusHistory;

    public List<OrderStatusInfo> getSortedStatusHistory() {
        // Once built, the cached list is returned on every later call.
        if (sortedStatusHistory != null)
            return sortedStatusHistory;

        if (orderStatusHistory != null) {
            // Sorting a copy leaves orderStatusHistory in its own order. Ties on created fall back
            // to payStatus, which must then be non-null. The cache stays null when there is no
            // history.
            sortedStatusHistory = new ArrayList<>(orderStatusHistory);
            Collections.sort(sortedStatusHistory, (o1, o2) -> {
                int result = o1.created.compareTo(o2.created);
                if (result != 0)
                    return result;

                return o1.payStatus.compareTo(o2.payStatus);
            });
        }
        return sortedStatusHistory;
    }

    /**
     * Returns the first entry in list order whose status equals the argument, or null if none
     * does. Each entry checked needs a non-null orderStatus, because equals is called on it.
     */
    public OrderStatusInfo findStatusHistory(OrderDto.OrderStatus orderStatus) {
        if (orderStatusHistory != null) {
            for (OrderStatusInfo statusInfo : orderStatusHistory) {
                if (statusInfo.orderStatus.equals(orderStatus)) {
                    return statusInfo;
                }
            }
        }
        return null;
    }

    public boolean hasReview() {
        return orderReview != null;
    }

    /**
     * A missing status is logged and means no feedback. Otherwise feedback needs a status that
     * allows it and no existing review.
     */
    public boolean canLeaveFeedback() {
        if (orderStatus == null) {
            AppLogger.logException(new NullPointerException("Order status is null for order!"));
            return false;
        }
        return orderStatus.isFeedbackAvailable() && !hasReview();
    }

    /**
     * Because of short-circuiting, store is read only when deliveryTime is null, and it must then
     * be non-null.
     */
    public boolean isAvailableForDelivery() {
        return deliveryTime != null || !store.isDeliveryTimeRequired();
    }

    /**
     * Both expected fields must be set. As in hasActiveWarning, a null status counts as still
     * open.
     */
    public boolean hasExpectedTime() {
        if (expectedTime == null || expectedIntervalInMinutes == null) {
            return false;
        }

        return orderStatus != OrderDto.OrderStatus.CLOSED &&
            orderStatus != OrderDto.OrderStatus.CANCELED &&
            orderStatus != OrderDto.OrderStatus.VOID;
    }

    /**
     * Besides a status that allows payment, this needs a non-null paymentStatus equal to UNPAID
     * and a non-null store with a non-empty paymentProcessorHash.
     */
    public boolean canBePaid() {
        if (orderStatus == null) {
            AppLogger.logException(new NullPointerException("Order status is null for order!"));
            return false;
        }
        return orderStatus.isPaymentAvailable() && paymentStatus.equals(OrderDto.PaymentStatus.UNPAID) && !TextUtils.isEmpty(store.paymentProcessorHash);
    }
}
