/*
 * Gson-mapped payment form reply holding form and redirect URLs, a card binding and a request
 * payload string.
 */
package com.mirotra.customer.core.payment.network.dto;

import com.google.gson.annotations.SerializedName;

public class PaymentFormDto {

    @SerializedName("formUrl")
    public String formUrl;

    @SerializedName("redirectUrl")
    public String redirectUrl;

    @SerializedName("binding")
    public CardBindingDto binding;

    @SerializedName("requestPayload")
    public String requestPayload;
}
