/*
 * Gson-mapped API error naming an order item and its originalMenuItemId, along with the
 * availableValue the server returns for them.
 */
package com.mirotra.customer.core.order.network.dto;

import com.mirotra.customer.core.common.network.errors.ApiError;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderItemAvailabilityError extends ApiError {
    @SerializedName("orderItemId")
    public String orderItemId;

    @SerializedName("originalMenuItemId")
    public String originalMenuItemId;

    @SerializedName("availableValue")
    public BigDecimal availableValue;
}
