/*
 * Gson reads one vertex's boxed coordinates, and toLatLng turns them into a Maps LatLng only when
 * both are present.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * One corner of a delivery zone polygon.
 */
public class Vertex {

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    /**
     * Null when either coordinate is missing.
     */
    public LatLng toLatLng() {
        // Both are checked because unboxing a null Double for the LatLng constructor would throw.
        if (latitude == null || longitude == null)
            return null;
        return new LatLng(latitude, longitude);
    }
}
