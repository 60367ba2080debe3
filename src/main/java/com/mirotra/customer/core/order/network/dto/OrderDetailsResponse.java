/*
 * Gson model of the full detail view of one order. It covers the store, the money breakdown,
 * delivery and table data, and status and payment state. It also holds items, services, status
 * history, review, timing estimate, promo codes and chosen free items. It holds data only, and no
 * methods act on it.
 */
package com.mirotra.customer.core.order.network.dto;

import com.mirotra.customer.core.promo.network.model.PromoCode;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderStatus;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderType;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentStatus;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentType;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class OrderDetailsResponse {

    @SerializedName("store")
    public StoreDetails store;

    @SerializedName("orderId")
    public String orderId;

    /**
     * Money values are BigDecimal, so compare them with compareTo when scale may differ, since
     * BigDecimal equals treats 1.0 and 1.00 as different.
     */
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

    /**
     * A full Address object here, where OrderRequest sends only an address id and OrderSummary
     * only deliveryAddressId.
     */
    @SerializedName("deliveryAddress")
    public Address deliveryAddress;

    @SerializedName("deliveryTime")
    public Date deliveryTime;

    @SerializedName("tips")
    public BigDecimal tips;

    /**
     * Boxed Integer fields stay null when the key is absent from the JSON, so unboxing them needs
     * a null check first.
     */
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

    @SerializedName("modified")
    public Date modified;

    @SerializedName("orderStatus")
    public OrderStatus orderStatus;

    @SerializedName("orderType")
    public OrderType orderType;

    @SerializedName("note")
    public String note;

    @SerializedName("paymentStatus")
    public PaymentStatus paymentStatus;

    /**
     * paymentType and wantPayBy share the PaymentType nested in OrderDto, the same type
     * OrderRequest sends as wantPayBy.
     */
    @SerializedName("paymentType")
    public PaymentType paymentType;

    @SerializedName("wantPayBy")
    public PaymentType wantPayBy;

    @SerializedName("table")
    public Table table;

    /**
     * Items are OrderItemDetails, which can be compared by full equality or by matchesContent
     * alone.
     */
    @SerializedName("orderItems")
    public List<OrderItemDetails> orderItems;

    @SerializedName("serviceItems")
    public List<OrderService> serviceItems;

    @SerializedName("orderStatusHistory")
    public List<OrderStatusInfo> orderStatusHistory;

    @SerializedName("orderReview")
    public OrderFeedback orderReview;

    /**
     * expectedTime, expectedIntervalInMinutes and expectedWarningMessage mirror the same-named
     * fields of OrderSummary.
     */
    @SerializedName("expectedTime")
    public Date expectedTime;

    @SerializedName("expectedIntervalInMinutes")
    public Integer expectedIntervalInMinutes;

    @SerializedName("expectedWarningMessage")
    public String expectedWarningMessage;

    /**
     * Boxed Boolean, null when the key is absent.
     */
    @SerializedName("canUsePromoCode")
    public Boolean canUsePromoCode;

    /**
     * The same PromoCode type that OrderRequest converts to code strings.
     */
    @SerializedName("promoCodes")
    public List<PromoCode> promoCodes;

    /**
     * Entries compare by orderItemId through equals, or by promotion and menu item through
     * matchesItem.
     */
    @SerializedName("selectedFreeOrderItems")
    public List<FreeOrderItem> selectedFreeOrderItems;

}
