/*
 * API response whose payload is one payment form.
 */
package com.mirotra.customer.core.payment.network.model;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.payment.network.dto.PaymentFormDto;

public class PaymentFormResponse extends ApiResponse<PaymentFormDto> {
}
