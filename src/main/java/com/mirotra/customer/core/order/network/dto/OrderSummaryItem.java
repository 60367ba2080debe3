package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A summary line of an order: quantity, name and price.
 */
public class OrderSummaryItem {
    @SerializedName("qty")
    public Integer qty;

    @SerializedName("name")
    public String name;

    @SerializedName("price")
    public BigDecimal price;

}
