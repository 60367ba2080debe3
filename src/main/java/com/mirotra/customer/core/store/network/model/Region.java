/*
 * Gson fills a region's fields from JSON, and getLocation turns its two boxed coordinates into an
 * Android Location when both are present.
 */
package com.mirotra.customer.core.store.network.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

/**
 * A region of a tenant: its own alias, confirmation phrase, address and position.
 */
public class Region {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("alias")
    public String alias;

    @SerializedName("confirmationPhrase")
    public String confirmationPhrase;

    @SerializedName("address")
    public String address;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    /**
     * Null when the region has no coordinates.
     */
    public Location getLocation() {
        // The coordinates are boxed Doubles, so a missing JSON value stays null. Checking both
        // avoids an unboxing exception when they are passed to the setters.
        if (latitude == null || longitude == null)
            return null;
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
