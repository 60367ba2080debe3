package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * One modifier line on an order item; equal by content, so list comparisons in OrderItemDetails
 * match lines from separate responses.
 */
public class OrderModifier {

    @SerializedName("modifierId")
    public String modifierId;

    @SerializedName("qty")
    public Integer qty;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("name")
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderModifier that = (OrderModifier) o;
        return Objects.equals(modifierId, that.modifierId) && Objects.equals(qty, that.qty)
                && Objects.equals(price, that.price) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifierId, qty, price, name);
    }
}
