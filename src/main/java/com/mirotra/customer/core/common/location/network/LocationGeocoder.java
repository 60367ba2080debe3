/*
 * Wraps the reverse-geocoding call in an RxJava 1 Observable. Nothing is sent until subscription,
 * and each subscriber starts its own request with the app's API key, the device language and the
 * coordinates. One callback handler emits the parsed results and then completes; the other
 * forwards the throwable to onError.
 */
package com.mirotra.customer.core.common.location.network;

import app.common.utils.ApiLocator;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.location.network.response.GeocodeResults;
import com.mirotra.customer.core.common.network.ResponseCallback;

import rx.Observable;

import java.util.Locale;

public class LocationGeocoder {
    public Observable<GeocodeResults> geocode (double latitude, double longitude) {
        return Observable.create(subscriber -> {
            // Locale.US keeps a decimal point whatever the device locale, and %f prints six
            // decimals, so 50.45, 30.5234 becomes "50.450000,30.523400".
            ApiLocator.getGoogleServicesApi().reverseGeocoder(Application.getInstance().getGoogleApiKey(),
                    Locale.getDefault().getLanguage(),
                    String.format(Locale.US, "%f,%f", latitude, longitude))
                    .enqueue(new ResponseCallback<GeocodeResults>(geocodeResults -> {
                                subscriber.onNext(geocodeResults);
                                subscriber.onCompleted();
                            },
                            subscriber::onError));
        });
    }
}
