/*
 * Gson model of an order's summary, identified by orderId. Through Labeled, equality and hashing
 * rest on orderId alone, so two summaries of the same order with different totals or status are
 * equal and collapse in sets. It carries the same promo and free-item lists as
 * OrderDetailsResponse, plus maxFreeOrderItems and orderCannotBeProcessed.
 */
package com.mirotra.customer.core.order.network.dto;

import com.mirotra.customer.core.promo.network.model.PromoCode;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderStatus;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderType;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentType;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class OrderSummary implements Labeled {

    @SerializedName("store")
    public StoreDetails store;

    @SerializedName("orderId")
    public String orderId;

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

    @SerializedName("subTotalWithoutDelivery")
    public BigDecimal subTotalWithoutDelivery;

    @SerializedName("changeFrom")
    public BigDecimal changeFrom;

    @SerializedName("dateCreated")
    public Date dateCreated;

    @SerializedName("deliveryTime")
    public Date deliveryTime;

    @SerializedName("orderStatus")
    public OrderStatus orderStatus;

    @SerializedName("orderType")
    public OrderType orderType;

    @SerializedName("number")
    public Long number;

    @SerializedName("note")
    public String note;

    @SerializedName("partySize")
    public Integer partySize;

    @SerializedName("maxPointsUsableForOrder")
    public Integer maxPointsUsableForOrder;

    /**
     * Only the address id, where OrderDetailsResponse carries a full Address.
     */
    @SerializedName("deliveryAddressId")
    public String deliveryAddressId;

    @SerializedName("tableId")
    public String tableId;

    @SerializedName("pointsSpent")
    public Integer pointsSpent;

    @SerializedName("wantPayBy")
    public PaymentType wantPayBy;

    /**
     * Items arrive as SyncOrderItem here, not as the OrderItemDetails used in the detailed
     * response.
     */
    @SerializedName("orderItems")
    public List<SyncOrderItem> orderItems;

    @SerializedName("serviceItems")
    public List<OrderService> serviceItems;

    @SerializedName("expectedTime")
    public Date expectedTime;

    @SerializedName("expectedIntervalInMinutes")
    public Integer expectedIntervalInMinutes;

    @SerializedName("expectedWarningMessage")
    public String expectedWarningMessage;

    /**
     * Kept as a raw String here, unlike the Date used for the same key in OrderRequest.
     */
    @SerializedName("orderDateTo")
    public String orderDateTo;

    /**
     * Boxed Boolean fields are null when the key is absent, so check for null before unboxing.
     */
    @SerializedName("orderCannotBeProcessed")
    public Boolean orderCannotBeProcessed;

    @SerializedName("canUsePromoCode")
    public Boolean canUsePromoCode;

    @SerializedName("promoCodes")
    public List<PromoCode> promoCodes;

    @SerializedName("selectedFreeOrderItems")
    public List<FreeOrderItem> selectedFreeOrderItems;

    /**
     * Primitive int, so a missing key leaves 0 rather than null.
     */
    @SerializedName("maxFreeOrderItems")
    public int maxFreeOrderItems;

    @Override
    public String getText() {
        return orderId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Accepts any Labeled, including a FreeOrderItem whose text is its orderItemId, and equal
        // text means equal.
        if(!(o instanceof Labeled)) return false;

        Labeled that = (Labeled) o;
        return Objects.equals(getText(), that.getText());
    }

    @Override
    public int hashCode() {
        // Hashes orderId, the value equals compares, giving 0 for a null id.
        return orderId != null ? orderId.hashCode() : 0;
    }
}
