/*
 * Server copy of an order item used to sync local OrderItem state. OrderItem.applySync takes its
 * note, quantity, prices and modifier quantities when orderItemId matches. It is labeled, compared
 * and hashed by orderItemId only.
 */
package com.mirotra.customer.core.order.network.dto;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class SyncOrderItem implements Labeled {
    @SerializedName("orderItemId")
    public String orderItemId;

    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("quantity")
    public Integer quantity;

    @SerializedName("note")
    public String note;

    @SerializedName("basePrice")
    public BigDecimal basePrice;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("totalPrice")
    public BigDecimal totalPrice;

    @SerializedName("commonModifiers")
    public List<SyncModifier> commonModifiers;

    @SerializedName("relatedModifiers")
    public List<SyncModifier> relatedModifiers;

    @Override
    public String getText() {
        return orderItemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Any Labeled with the same text counts as equal, including a SyncModifier whose
        // modifierId equals this orderItemId. Two items with null ids are also equal.
        if (!(o instanceof Labeled))
            return false;

        Labeled item = (Labeled) o;
        return Objects.equals(getText(), item.getText());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals treating two null ids as equal.
        return orderItemId != null ? orderItemId.hashCode() : 0;
    }
}
