/*
 * Gson-mapped summary row with a quantity, a name and a price.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

public class OrderSummaryItem {
    @SerializedName("qty")
    public Integer qty;

    @SerializedName("name")
    public String name;

    @SerializedName("price")
    public BigDecimal price;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares all three fields with Objects.equals, so nulls are allowed. The price uses
        // BigDecimal.equals, which makes 2.5 and 2.50 differ.
        if (o == null || getClass() != o.getClass()) return false;
        OrderSummaryItem that = (OrderSummaryItem) o;
        return Objects.equals(qty, that.qty) && Objects.equals(name, that.name) && Objects.equals(price, that.price);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qty, name, price);
    }
}
