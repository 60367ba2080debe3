/*
 * Gson request body in which the gateway's payment data is passed along as one opaque string,
 * together with the order and store ids.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that stores the payment data a gateway returned for an order.
 */
public class SavePaymentRequest {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("storeId")
    public String storeId;

    @SerializedName("paymentData")
    public String paymentData;

    public SavePaymentRequest(String orderId, String storeId, String paymentData) {
        this.orderId = orderId;
        this.storeId = storeId;
        this.paymentData = paymentData;
    }
}
