/*
 * Builds the JSON body for sending an order from an OrderDto. The constructor copies scalar fields
 * straight across. It takes the payment type from the payment instrument when there is one, and
 * wraps each order item and selected gift in its request type. orderDateTo is not filled by the
 * constructor and stays null unless a caller sets it.
 */
package com.mirotra.customer.core.order.network.dto;

import app.common.helpers.CollectionUtils;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderType;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentType;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderRequest {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("storeId")
    public String storeId;

    @SerializedName("orderType")
    public OrderType orderType;

    @SerializedName("deliveryTime")
    public Date deliveryTime;

    @SerializedName("note")
    public String note;

    @SerializedName("deliveryAddressId")
    public String deliveryAddressId;

    @SerializedName("tableId")
    public String tableId;

    @SerializedName("partySize")
    public Integer partySize;

    @SerializedName("changeFrom")
    public BigDecimal changeFrom;

    @SerializedName("wantPayBy")
    public PaymentType wantPayBy;

    @SerializedName("orderItems")
    public List<OrderItemRequest> orderItems;

    @SerializedName("selectedFreeOrderItems")
    public List<FreeOrderItemRequest> selectedFreeOrderItems;

    @SerializedName("orderDateTo")
    public Date orderDateTo;

    @SerializedName("promoCodes")
    public List<String> promoCodes;

    /**
     * order must be non-null, since it is dereferenced at once.
     */
    public OrderRequest(OrderDto order) {
        this.orderId = order.orderId;

        this.storeId = order.getStoreId();
        this.orderType = order.orderType;
        this.deliveryTime = order.deliveryTime;
        this.note = order.note;
        // OrderDto's deliveryAddress value is sent under the deliveryAddressId key.
        this.deliveryAddressId = order.deliveryAddress;
        this.tableId = order.tableId;
        this.partySize = order.partySize;
        this.changeFrom = order.changeFrom;

        // Without a payment instrument, wantPayBy stays null.
        if (order.paymentInstrument != null) {
            this.wantPayBy = order.paymentInstrument.paymentType;
        }

        // orderItems is always a list, empty when the order has none. selectedFreeOrderItems stays
        // null when there are no selected gifts, and with Gson's default of skipping nulls that
        // key is then omitted rather than sent as an empty array.
        orderItems = new ArrayList<>();
        if (order.orderItems != null) {
            for (OrderItem orderItem : order.orderItems) {
                orderItems.add(new OrderItemRequest(orderItem));
            }
        }

        if(order.selectedGifts != null) {
            selectedFreeOrderItems = new ArrayList<>();
            for (FreeOrderItem orderItem : order.selectedGifts) {
                selectedFreeOrderItems.add(new FreeOrderItemRequest(orderItem));
            }
        }

         promoCodes = CollectionUtils.toCodes(order.promoCodes);
    }
}
