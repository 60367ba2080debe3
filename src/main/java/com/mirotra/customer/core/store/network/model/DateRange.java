/*
 * Gson-mapped holder pairing a start and end date with the order service type they apply to; it
 * has no behavior of its own.
 */
package com.mirotra.customer.core.store.network.model;

import com.mirotra.customer.core.order.network.dto.OrderDto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DateRange {

    @SerializedName(value = "startDate")
    public Date startDate;

    @SerializedName(value = "endDate")
    public Date endDate;

    @SerializedName(value = "serviceType")
    public OrderDto.OrderType serviceType;

}
