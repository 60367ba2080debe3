/*
 * Gson model of a result's geometry, holding only its location point.
 */
package com.mirotra.customer.core.common.location.network.model;

import com.google.gson.annotations.SerializedName;

public class Geometry {
    @SerializedName("location")
    public LatLngLiteral location;
}
