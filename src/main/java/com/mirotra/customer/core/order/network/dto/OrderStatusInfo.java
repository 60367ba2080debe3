/*
 * Gson-mapped status entry of an order: the order and payment status from OrderDto, its creation
 * time and a reason text.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrderStatusInfo {
    @SerializedName("orderStatus")
    public OrderDto.OrderStatus orderStatus;

    @SerializedName("payStatus")
    public OrderDto.PaymentStatus payStatus;

    @SerializedName("created")
    public Date created;

    @SerializedName("reason")
    public String reason;


}
