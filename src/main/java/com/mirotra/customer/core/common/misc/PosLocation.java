/*
 * Holds a latitude/longitude pair with optional address text, read from and written to JSON under
 * the names in its SerializedName annotations. It can be built from a LatLng, an Android Location
 * or raw numbers, and converts back to a Location, treating the exact point 0,0 as no location.
 */
package com.mirotra.customer.core.common.misc;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class PosLocation {
    @SerializedName("longitude")
    public double longitude;

    public double getLatitude() {
        return latitude;
    }

    @SerializedName("latitude")
    public double latitude;

    /**
     * Not set by any constructor, so it stays null unless assigned directly.
     */
    @SerializedName("addressDescription")
    public String addressDescription;

    public PosLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public PosLocation(LatLng latLng) {
        // LatLng fields are read directly.
        longitude = latLng.longitude;
        latitude = latLng.latitude;
    }

    public PosLocation(Location loc) {
        longitude = loc.getLongitude();
        latitude = loc.getLatitude();
    }

    public Location toLocation() {
        // hasCoordinates is false only when both values are zero, so 0,0 returns null rather than
        // a Location.
        if (!hasCoordinates()) {
            return null;
        }
        // The provider name is empty and only the two coordinates are copied; accuracy, time and
        // altitude stay unset.
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    public double getLongitude() {

        return longitude;
    }

    public boolean hasCoordinates() {
        // Example: (0, 12.5) has coordinates and (0, 0) does not. -0.0 compares equal to 0 here,
        // so it also counts as zero.
        return ((longitude != 0) || (latitude != 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PosLocation.class != o.getClass()) return false;

        PosLocation that = (PosLocation) o;

        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        // hashCode uses doubleToLongBits, which makes the same distinctions, so the two stay
        // consistent.
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (Double.compare(that.latitude, latitude) != 0) return false;
        return addressDescription != null ? addressDescription.equals(that.addressDescription) : that.addressDescription == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(longitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // A null address hashes as 0, matching equals, which treats two null addresses as equal.
        result = 31 * result + (addressDescription != null ? addressDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PosLocation{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", addressDescription='" + addressDescription + '\'' +
                '}';
    }
}
