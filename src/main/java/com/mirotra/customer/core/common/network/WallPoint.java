/*
 * Gson model of a single outline point; a coordinate the JSON omits stays 0.
 */
package com.mirotra.customer.core.common.network;

import com.google.gson.annotations.SerializedName;

/**
 * One corner of a floor plan's wall outline, in floor plan units.
 */
public class WallPoint {

    @SerializedName("x")
    public float x;

    @SerializedName("y")
    public float y;
}
