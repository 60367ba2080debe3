/*
 * Gson-mapped card binding from the server. It is turned into a mobile PaymentInstrument from its
 * id, processor type, masked card number and request id.
 */
package com.mirotra.customer.core.payment.network.dto;

import app.model.PaymentProcessorType;
import app.payment.model.PaymentInstrument;

import com.google.gson.annotations.SerializedName;

public class CardBindingDto {

    @SerializedName("bindingId")
    public String bindingId;

    @SerializedName("maskedPan")
    public String maskedPan;

    @SerializedName("processorType")
    public PaymentProcessorType processorType;

    @SerializedName("paymentProcessorHash")
    public String paymentProcessorHash;

    @SerializedName("requestId")
    public String requestId;

    public PaymentInstrument toBinding() {
        return buildBinding(maskedPan);
    }

    /**
     * Lets the caller substitute another masked number while the other fields stay the same;
     * paymentProcessorHash is not passed on.
     */
    public PaymentInstrument buildBinding(String maskPan) {
        return PaymentInstrument.createMobile(bindingId, processorType, maskPan, requestId);
    }
}
