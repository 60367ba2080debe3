/*
 * API response whose payload is a single card binding.
 */
package com.mirotra.customer.core.payment.network.model;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.payment.network.dto.CardBindingDto;

public class BindingResponse extends ApiResponse<CardBindingDto> {
}
