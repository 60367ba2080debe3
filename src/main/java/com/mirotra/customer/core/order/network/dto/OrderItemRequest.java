/*
 * Request body for one order item, built from an OrderItem by copying its ids, note, quantity,
 * weight and modifier lists. Prices, names and images are not sent.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class OrderItemRequest {
    @SerializedName("orderItemId")
    String orderItemId;

    @SerializedName("menuItemId")
    String menuItemId;

    @SerializedName("note")
    String note;

    @SerializedName("quantity")
    Integer quantity;

    @SerializedName("weight")
    BigDecimal weight;

    @SerializedName("commonModifiers")
    public List<Modifier> commonModifiers;

    @SerializedName("relatedModifiers")
    public List<Modifier> relatedModifiers;

    public OrderItemRequest(OrderItem item) {
        orderItemId = item.orderItemId;
        menuItemId = item.menuItemId;
        note = item.note;
        quantity = item.quantity;
        weight = item.weight;
        // The modifier lists are shared, not copied, so later changes to the item's lists show up
        // in the request.
        commonModifiers = item.commonModifiers;
        relatedModifiers = item.relatedModifiers;
    }
}
