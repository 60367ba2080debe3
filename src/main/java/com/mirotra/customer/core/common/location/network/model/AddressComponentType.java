/*
 * Address component type tags understood by the geocoding models. Gson maps each JSON tag string
 * to a constant through @SerializedName. A tag not listed here deserializes to null, so a parsed
 * types list can contain null entries.
 */
package com.mirotra.customer.core.common.location.network.model;

import com.google.gson.annotations.SerializedName;

public enum AddressComponentType {
    @SerializedName("street_number")
    STREET_NUMBER("street_number"),

    @SerializedName("street_address")
    STREET_ADDRESS("street_address"),

    @SerializedName("route")
    ROUTE("route"),

    @SerializedName("intersection")
    INTERSECTION("intersection"),

    @SerializedName("political")
    POLITICAL("political"),

    @SerializedName("country")
    COUNTRY("country"),

    @SerializedName("administrative_area_level_1")
    ADMINISTRATIVE_AREA_1("administrative_area_level_1"),

    @SerializedName("administrative_area_level_2")
    ADMINISTRATIVE_AREA_2("administrative_area_level_2"),

    @SerializedName("administrative_area_level_3")
    ADMINISTRATIVE_AREA_3("administrative_area_level_3"),

    @SerializedName("administrative_area_level_4")
    ADMINISTRATIVE_AREA_4("administrative_area_level_4"),

    @SerializedName("administrative_area_level_5")
    ADMINISTRATIVE_AREA_5("administrative_area_level_5"),

    @SerializedName("colloquial_area")
    COLLOQUIAL_AREA("colloquial_area"),

    @SerializedName("locality")
    LOCALITY("locality"),

    @SerializedName("ward")
    WARD("ward"),

    @SerializedName("postal_code")
    POSTAL_CODE("postal_code");

    /**
     * Holds the same tag text as the serialized name, for use from code; for example,
     * LOCALITY.value is "locality".
     */
    public final String value;

    AddressComponentType(String value) {
        this.value = value;
    }
}
