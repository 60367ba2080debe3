package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * One modifier line on an order item; its equality is inherited from Object, so list comparisons
 * in OrderItemDetails match by identity.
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
}
