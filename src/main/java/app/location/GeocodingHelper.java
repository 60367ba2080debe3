/*
 * Asks the location API for addresses at a point and reduces the answer to a single GeocodeResult.
 */
package app.location;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.NoGeocoderResultsError;
import com.mirotra.customer.core.common.location.network.model.GeocodeResult;
import com.mirotra.customer.core.common.location.network.response.GeocodeResponse;

import rx.Observable;

/**
 * Reverse geocoding through the geocoding web service; emits the first match, or
 * NoGeocoderResultsError when there is none.
 */
public class GeocodingHelper {

    public static Observable<GeocodeResult> reverseGeocode(double latitude, double longitude) {
        return Application.getComponent().getLocationApi().geocode(latitude, longitude)
                .map(response -> {
                    // A non-OK status, a null list and an empty list all end in the same error;
                    // throwing inside map makes RxJava deliver it to onError.
                    if (response.status != GeocodeResponse.ResponseStatus.OK
                            || response.results == null || response.results.isEmpty()) {
                        throw new NoGeocoderResultsError();
                    }
                    // Any further matches are dropped.
                    return response.results.get(0);
                });
    }
}
