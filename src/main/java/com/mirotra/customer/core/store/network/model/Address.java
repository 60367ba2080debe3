/*
 * Gson model of a store address as the server sends it, with helpers that turn its optional
 * coordinates into a map position.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Address {

    @SerializedName("storeAddressId")
    public String addressId;

    @SerializedName("country")
    public String country;

    @SerializedName("state")
    public String state;

    @SerializedName("city")
    public String city;

    @SerializedName("zipCode")
    public String zipCode;

    @SerializedName("street")
    public String street;

    @SerializedName("building")
    public String building;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    /**
     * Coordinates count only when both are present and not both zero. For example, (0.0, 0.0) is
     * treated as missing, while (0.0, 30.5) counts.
     */
    public boolean hasCoordinates() {
        return this.latitude != null && this.longitude != null && !(this.latitude == 0.0D && this.longitude == 0.0D);
    }

    /**
     * Returns null instead of a LatLng at (0, 0) when the coordinates are missing.
     */
    public LatLng toLatLng() {
        if (!hasCoordinates()) return null;
        return new LatLng(this.latitude, this.longitude);
    }

}
