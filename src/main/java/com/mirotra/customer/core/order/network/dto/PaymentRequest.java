/*
 * Gson body for a payment call. The constructor stores its arguments, replaces a null tip with
 * zero and always sets redirectUrl to a fixed address. Fields are package-private with no setters,
 * so code outside the package can fill them only through the constructor.
 */
package com.mirotra.customer.core.order.network.dto;

import app.model.PaymentProcessorType;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class PaymentRequest {

    @SerializedName("orderId")
    String orderId;

    @SerializedName("storeId")
    String storeId;

    @SerializedName("transactionType")
    PaymentProcessorType transactionType;

    @SerializedName("tipAmount")
    BigDecimal tipAmount;

    @SerializedName("bindingId")
    String bindingId;

    @SerializedName("additionalInfo")
    String additionalInfo;

    @SerializedName("redirectUrl")
    String redirectUrl;

    public PaymentRequest(String orderId, String storeId, BigDecimal tipAmount, PaymentProcessorType transactionType, String bindingId, String additionalInfo) {
        this.orderId = orderId;
        this.storeId = storeId;
        this.transactionType = transactionType;
        // The tip is never null in the body, and a missing tip is sent as 0.
        this.tipAmount = tipAmount != null ? tipAmount : BigDecimal.ZERO;
        this.bindingId = bindingId;
        this.additionalInfo = additionalInfo;

        // Fixed for every request, and no constructor argument changes it.
        this.redirectUrl = "https://www.shop.example/paymentComplete/";
    }
}
