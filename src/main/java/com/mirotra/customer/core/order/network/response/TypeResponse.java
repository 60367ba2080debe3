/*
 * Envelope for the store's preferred order type. The ApiResponse payload is a
 * PreferredOrderSettings, whose only field Gson fills from the JSON key "type".
 */
package com.mirotra.customer.core.order.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.OrderDto;

/**
 * Envelope of the order type the customer prefers at a store.
 */
public class TypeResponse extends ApiResponse<TypeResponse.PreferredOrderSettings> {

    public static class PreferredOrderSettings {
        @SerializedName("type")
        public OrderDto.OrderType type;
    }
}
