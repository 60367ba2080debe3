/*
 * API response extending ApiResponse that lists the ReservationDto entries of one store.
 */
package com.mirotra.customer.core.order.network.dto;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReservationsResponse extends ApiResponse {
    @SerializedName("storeId")
    public String storeId;

    @SerializedName("reservations")
    public List<ReservationDto> reservations;
}
