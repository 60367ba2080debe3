/*
 * Request body asking for reservations of one store and plan between two dates. The constructor
 * sets all four fields.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ReservationRequest {
    @SerializedName("storeId")
    public String storeId;

    @SerializedName("planId")
    public String planId;

    @SerializedName("dateFrom")
    public Date dateFrom;

    @SerializedName("dateTo")
    public Date dateTo;

    public ReservationRequest(String storeId, String planId, Date dateFrom, Date dateTo) {
        this.storeId = storeId;
        this.planId = planId;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }
}
