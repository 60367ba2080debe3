/*
 * Gson model of a customer address, mapping JSON keys to fields through @SerializedName. It offers
 * coordinates as an optional LatLng. Equality and hashing use only the id, the full address text
 * and the two coordinates.
 */
package com.mirotra.customer.core.profile.network.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Address {
    @SerializedName("fullAddress")
    public String fullAddress;
    @SerializedName("customerAddressId")
    public String addressId;
    @SerializedName("longitude")
    public Double longitude;
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("details")
    public String details;
    @SerializedName("isDefault")
    public Boolean isDefault;
    @SerializedName("city")
    public String city;
    @SerializedName("country")
    public String country;
    @SerializedName("state")
    public String state;
    @SerializedName("zip")
    public String zip;
    @SerializedName("apt")
    public String apartment;
    @SerializedName("floor")
    public String floor;
    @SerializedName("entrance")
    public String entrance;
    @SerializedName("intercom")
    public String intercom;

    public Address(String addressId) {
        this.addressId = addressId;
    }

    /**
     * A random UUID gives a new address an id before the server knows it. Gson uses this
     * constructor when parsing, so the UUID stays only when the JSON has no customerAddressId.
     */
    public Address() {
        addressId = UUID.randomUUID().toString();
    }

    /**
     * Returns null unless both latitude and longitude are set.
     */
    public LatLng getLocation() {
        if (latitude != null && longitude != null) {
            return new LatLng(latitude, longitude);
        }
        return null;
    }

    /**
     * details, city, apartment and the other fields are ignored, so two addresses that differ only
     * in, say, floor count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Address address = (Address) o;

        if (addressId != null ? !addressId.equals(address.addressId) : address.addressId != null)
            return false;
        if (fullAddress != null ? !fullAddress.equals(address.fullAddress) : address.fullAddress != null)
            return false;
        if (longitude != null ? !longitude.equals(address.longitude) : address.longitude != null)
            return false;
        return latitude != null ? latitude.equals(address.latitude) : address.latitude == null;

    }

    /**
     * Hashes the same four fields that equals compares, so equal addresses always get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = addressId != null ? addressId.hashCode() : 0;
        result = 31 * result + (fullAddress != null ? fullAddress.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        return result;
    }
}
