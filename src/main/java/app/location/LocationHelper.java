/*
 * Turns coordinates into an app.model.Address, first with the platform Geocoder and, on any
 * failure, with the network geocode API from the application component. getAddress chains the two
 * lookups. getAddressOrEmpty adds a coordinates-only fallback. resolveAddress attaches the result
 * text to a PosLocation. Both lookups reject null coordinates and the point (0.0, 0.0) before
 * doing any work, and both log failures by exception type before passing them on.
 */
package app.location;

import android.content.Context;

import app.common.util.AppLogger;

import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.NoGeocoderResultsError;
import com.mirotra.customer.core.common.location.network.response.GeocodeResponse;
import com.mirotra.customer.core.common.misc.PosLocation;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * Cap on the network call; a slower response fails with a timeout error that reaches the
     * caller of getAddress.
     */
    private static final int MAX_TIMEOUT_SECONDS = 15;

    public static Single<app.model.Address> getAddressFromGeocoder(Context context, Double latitude, Double longitude) {
        // Only the exact pair (0.0, 0.0) is rejected; (0.0, 10.0) is looked up.
        if (latitude == null || longitude == null || (latitude == 0.00 && longitude == 0.00))
            return Single.error(new NoGeocoderResultsError());

        // The blocking Geocoder call runs on the io scheduler; mapping to the app model and
        // logging run on the main thread.
        return Single.fromCallable(() -> {
            AppLogger.debug(TAG, "getAddressGeocoder with lat " + latitude + ", long " + longitude);
            android.location.Address jellyBeanAddress = null;
            // With no platform geocoder or an empty result, the callable throws
            // NoGeocoderResultsError, which getAddress turns into the network fallback.
            if (android.location.Geocoder.isPresent()) {
                List<android.location.Address> androidAddresses =
                        new android.location.Geocoder(context, Locale.getDefault())
                                .getFromLocation(latitude, longitude, 1);
                if (androidAddresses != null && !androidAddresses.isEmpty()) {
                    jellyBeanAddress = androidAddresses.get(0);
                }
            }
            if (jellyBeanAddress == null) {
                throw new NoGeocoderResultsError();
            }
            return jellyBeanAddress;
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(app.model.Address::new)
                .doOnSuccess(result -> AppLogger.info(TAG, "getAddressGeocoder result " + result))
                .doOnError(e -> {
                    // PosException is tested first, so it is logged as a warning even if it is
                    // also a RuntimeException; other runtime exceptions go to logException, and
                    // checked ones such as an IOException from Geocoder become a warning.
                    if (e instanceof PosException) {
                        AppLogger.warn(TAG, e.toString());
                    } else if (e instanceof RuntimeException) {
                        AppLogger.logException(e);
                    } else {
                        AppLogger.warn(TAG, e.toString());
                    }
                });
    }

    public static Observable<app.model.Address> getAddress(Double latitude, Double longitude) {
        // Any error from the geocoder path, including the coordinate check, switches to
        // getAddressFromPlaces, which repeats that check and so fails the same way.
        return getAddressFromGeocoder(Application.getInstance(), latitude, longitude)
                .toObservable()
                .onErrorResumeNext(e -> getAddressFromPlaces(latitude, longitude));
    }

    public static Observable<app.model.Address> getAddressFromPlaces(Double latitude, Double longitude) {
        if (latitude == null || longitude == null || (latitude == 0.00 && longitude == 0.00))
            return Observable.error(new NoGeocoderResultsError());

        return Application.getComponent().getLocationApi().geocode(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(MAX_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .map(response -> {
                    // A non-OK status or an empty result list becomes NoGeocoderResultsError;
                    // otherwise the first result is used.
                    if (!response.status.equals(GeocodeResponse.ResponseStatus.OK) || response.results.isEmpty())
                        throw new NoGeocoderResultsError();
                    return new app.model.Address(response.results.get(0));
                })
                .doOnNext(result -> AppLogger.info(TAG, "getAddressPlacesAPI result " + result))
                .doOnError(e -> {
                    if (e instanceof PosException) {
                        AppLogger.warn(TAG, e.toString());
                    } else if (e instanceof RuntimeException) {
                        AppLogger.logException(e);
                    } else {
                        AppLogger.warn(TAG, e.toString());
                    }
                });
    }

    public static Observable<app.model.Address> getAddressOrEmpty(Double latitude, Double longitude) {
        // Errors are replaced by an Address holding only an id and coordinates, so its fullAddress
        // is null and isBadAddress is true.
        return getAddress(latitude, longitude).onErrorReturn(e -> app.model.Address.fromCoordinates(latitude, longitude));
    }

    public static Observable<PosLocation> resolveAddress(PosLocation l) {
        // A null location still fails; the flatMap in HomeScreenRepository passes this error on to
        // its subscriber.
        if (l == null) {
            return Observable.error(new NoGeocoderResultsError());
        }
        // On success the address text is written into l; on a lookup error l is returned as it
        // came.
        return getAddress(l.latitude, l.longitude)
                .map(new LocationAddressApplier(l))
                .onErrorReturn(new LocationErrorHandler(l));
    }
}
