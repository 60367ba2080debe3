/*
 * Gson model of one geocoding result, with its address parts, geometry and formatted address. The
 * getters look up single address parts by type tag through findComponent, and getLatLng turns the
 * parsed geometry into a maps LatLng.
 */
package com.mirotra.customer.core.common.location.network.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeocodeResult {
    @SerializedName("address_components")
    public List<AddressComponent2> addressComponents;

    @SerializedName("geometry")
    public Geometry geometry;

    @SerializedName("formatted_address")
    public String formattedAddress;

    /**
     * Scans linearly and returns the long name of the first component, in response order, whose
     * tags include type, or null if none does. addressComponents and each types list must be
     * non-null. For example, [Kyiv: locality, political], [Ukraine: country, political] gives
     * "Kyiv" for LOCALITY and null for POSTAL_CODE.
     */
    private String findComponent(AddressComponentType type) {
        for (AddressComponent2 component : addressComponents) {
            if (component.types.contains(type)) {
                return component.longName;
            }
        }
        return null;
    }

    public String getStreetNumber() {
        return findComponent(AddressComponentType.STREET_NUMBER);
    }

    public String getLocality() {
        return findComponent(AddressComponentType.LOCALITY);
    }

    public String getCountry() {
        return findComponent(AddressComponentType.COUNTRY);
    }

    public LatLng getLatLng() {
        // Returns null when geometry or location is missing. The Double coordinates are unboxed,
        // so a location lacking lat or lng throws instead.
        return geometry != null && geometry.location != null ? new LatLng(geometry.location.latitude, geometry.location.longitude) : null;
    }

    public String getPostalCode() {
        return findComponent(AddressComponentType.POSTAL_CODE);
    }

    public String getAdministrativeArea1() {
        return findComponent(AddressComponentType.ADMINISTRATIVE_AREA_1);
    }

    public String getRoute() {
        return findComponent(AddressComponentType.ROUTE);
    }
}
