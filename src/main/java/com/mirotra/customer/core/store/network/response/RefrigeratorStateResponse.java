/*
 * The ApiResponse envelope carries a DoorState payload. opened is a primitive, so a missing key
 * reads as false.
 */
package com.mirotra.customer.core.store.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

/**
 * The payload tells whether the refrigerator door is open.
 */
public class RefrigeratorStateResponse extends ApiResponse<RefrigeratorStateResponse.DoorState> {

    public static class DoorState {
        @SerializedName("opened")
        public boolean opened;
    }
}
