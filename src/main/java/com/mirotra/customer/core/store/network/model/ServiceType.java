/*
 * Gson maps "serviceType" onto the order type enum and "isEnabled" onto a primitive, so a missing
 * flag reads as false.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.OrderDto;

/**
 * One order type a store offers, and whether it is switched on.
 */
public class ServiceType {

    @SerializedName("serviceType")
    public OrderDto.OrderType orderType;

    @SerializedName("isEnabled")
    public boolean enabled;
}
