/*
 * Holds one modifier of an order item as a Gson-mapped id and quantity. Ordering by id lets
 * OrderItem sort modifier lists before comparing them. Equality covers id and quantity but not the
 * local flag.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Modifier implements Comparable<Modifier> {

    @SerializedName("modifierId")
    public String modifierId;

    @SerializedName("quantity")
    public Integer quantity;

    @Expose(serialize = false)
    public boolean local;

    public Modifier(String modifierId, Integer quantity) {
        this.modifierId = modifierId;
        // A null quantity defaults to 1, so new Modifier(id, null) reports quantity 1.
        this.quantity = (quantity != null ? quantity : 1);
    }

    @Override
    public int compareTo(Modifier o) {
        // Orders by modifierId alone and throws if either id is null. Two modifiers with the same
        // id but different quantities compare as 0, while equals returns false for them.
        return this.modifierId.compareTo(o.modifierId);
    }

    public Modifier copy() {
        // The copy keeps id and quantity, but its local flag starts false.
        return new Modifier(modifierId, quantity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Modifier.class != o.getClass()) return false;
        Modifier modifier = (Modifier) o;
        if (!Objects.equals(modifierId, modifier.modifierId)) return false;
        return Objects.equals(quantity, modifier.quantity);
    }

    @Override
    public int hashCode() {
        int result = (modifierId != null ? modifierId.hashCode() : 0);
        result = 31 * result + (quantity != null ? quantity.hashCode() : 0);
        return result;
    }
}
