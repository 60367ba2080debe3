/*
 * Gson-mapped reservation tied to an order: the plan, the reserved table ids and the time span
 * from dateFrom to dateTo.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ReservationDto {
    @SerializedName("orderId")
    public String orderId;

    @SerializedName("planId")
    public String planId;

    @SerializedName("tableIds")
    public List<String> tableIds;

    @SerializedName("dateFrom")
    public Date dateFrom;

    @SerializedName("dateTo")
    public Date dateTo;
}
