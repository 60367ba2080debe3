/*
 * API response whose payload is an object that holds a list of card bindings under the JSON key
 * results.
 */
package com.mirotra.customer.core.payment.network.model;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.payment.network.dto.CardBindingDto;

import java.util.List;

public class BindingsResponse extends ApiResponse<BindingsResponse.BindingsResults> {

    public static class BindingsResults {
        @SerializedName("results")
        public List<CardBindingDto> results;
    }
}
