/*
 * Gives map code one static entry point for reverse geocoding, forwarding the coordinates to
 * LocationHelper and returning its Observable unchanged.
 */
package app.customer.mobile.core.common.geo;

import app.location.LocationHelper;
import app.model.Address;

import rx.Observable;

/**
 * Reverse geocoding for a tapped map point. A point that cannot be resolved still gives an
 * Address, holding only its coordinates.
 */
public class GeocoderHelper {

    public static Observable<Address> reverseGeocode(double latitude, double longitude) {
        return LocationHelper.getAddressOrEmpty(latitude, longitude);
    }
}
