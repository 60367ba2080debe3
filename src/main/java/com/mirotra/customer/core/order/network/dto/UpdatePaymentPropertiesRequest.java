/*
 * Gson request body for an order's payment settings. The amounts are BigDecimal, so Gson writes
 * them as exact decimal numbers rather than rounded doubles.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Request body that sets how an order will be paid: the payment type, the sum to give change
 * from, and the points to redeem.
 */
public class UpdatePaymentPropertiesRequest {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("paymentType")
    public OrderDto.PaymentType paymentType;

    @SerializedName("changeFrom")
    public BigDecimal changeFrom;

    @SerializedName("redeemSum")
    public BigDecimal redeemSum;

    public UpdatePaymentPropertiesRequest(String orderId, OrderDto.PaymentType paymentType, BigDecimal changeFrom, BigDecimal redeemSum) {
        this.orderId = orderId;
        this.paymentType = paymentType;
        this.changeFrom = changeFrom;
        this.redeemSum = redeemSum;
    }
}
