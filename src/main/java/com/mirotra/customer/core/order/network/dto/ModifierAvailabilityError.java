/*
 * Gson-mapped API error that names an order item and its originalModifierId, together with the
 * availableValue the server reports for them.
 */
package com.mirotra.customer.core.order.network.dto;

import com.mirotra.customer.core.common.network.errors.ApiError;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ModifierAvailabilityError extends ApiError {
    @SerializedName("orderItemId")
    public String orderItemId;

    @SerializedName("originalModifierId")
    public String originalModifierId;

    @SerializedName("availableValue")
    public BigDecimal availableValue;
}
