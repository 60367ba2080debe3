/*
 * Server-side modifier state read during order sync, identified by modifierId through the Labeled
 * interface. OrderItem.applySync reads only its id and quantity.
 */
package com.mirotra.customer.core.order.network.dto;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

public class SyncModifier implements Labeled {
    @SerializedName("modifierId")
    public String modifierId;

    @SerializedName("quantity")
    public Integer quantity;

    @SerializedName("price")
    public BigDecimal price;

    @Override
    public String getText() {
        return modifierId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Equality accepts any Labeled, so a SyncModifier equals a SyncOrderItem whose orderItemId
        // matches this modifierId. Both classes hash that same string.
        if (!(o instanceof Labeled))
            return false;

        Labeled item = (Labeled) o;
        return Objects.equals(getText(), item.getText());
    }

    @Override
    public int hashCode() {
        return modifierId != null ? modifierId.hashCode() : 0;
    }
}
