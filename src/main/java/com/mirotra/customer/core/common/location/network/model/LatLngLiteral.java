/*
 * Gson model of a point read from the lat and lng keys; the boxed Doubles stay null when a key is
 * absent.
 */
package com.mirotra.customer.core.common.location.network.model;

import com.google.gson.annotations.SerializedName;

public class LatLngLiteral {
    @SerializedName("lat")
    public Double latitude;

    @SerializedName("lng")
    public Double longitude;
}
