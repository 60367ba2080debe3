/*
 * Outgoing form of a FreeOrderItem that keeps only its id, menu item id, quantity and weight, so
 * name, unit and promo id are not sent.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class FreeOrderItemRequest {

    @SerializedName("orderItemId")
    String orderItemId;

    @SerializedName("freeMenuItemId")
    String freeMenuItemId;

    @SerializedName("quantity")
    Integer quantity;

    @SerializedName("weight")
    BigDecimal weight;

    /**
     * freeOrderItem must be non-null, since its fields are read at once.
     */
    public FreeOrderItemRequest(FreeOrderItem freeOrderItem) {
        this.orderItemId = freeOrderItem.orderItemId;
        this.freeMenuItemId = freeOrderItem.freeMenuItemId;
        this.quantity = freeOrderItem.quantity;
        this.weight = freeOrderItem.weight;
    }
}
