/*
 * Supplies the device position, with an address text when one resolves, and keeps the last result
 * for fifteen minutes. On a cache miss, observeLocation and requestLocation each create a new
 * PublishSubject. That subject's stream runs every emitted PosLocation through
 * LocationHelper.resolveAddress and then storeLocation. They then connect a Play services client
 * whose connection callbacks feed that subject. On connect, the callbacks check location
 * permissions and emit the fused provider's last known location, or else ask for a single update
 * that a LocationUpdateListener closes within four seconds. The subject must exist before a
 * connect method or onPermissionDenied runs.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.util.AppLogger;
import app.common.helpers.DimenUtils;
import app.constants.Constants;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.LocationServiceUnavailableException;
import com.mirotra.customer.core.common.errors.PermissionDeniedException;
import com.mirotra.customer.core.common.misc.PosLocation;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class HomeScreenRepository {

    /**
     * Four seconds, used both as the one-shot request's expiration and as the delay after which
     * LocationUpdateListener finishes on its own.
     */
    private static final int LOCATION_TIMEOUT_MS = 4_000;
    /**
     * 15 minutes in milliseconds, 900000; a stored result younger than this is reused instead of
     * contacting the location service.
     */
    private static final long CACHE_DURATION_MS = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);

    /**
     * Target of the current request: replaced by each cache-missing call and set to null on a
     * cache hit in observeLocation. Callback objects keep the subject they were built with.
     */
    private PublishSubject<PosLocation> locationSubject;
    /**
     * Last PosLocation that passed through storeLocation, with addressDescription set when
     * resolving succeeded; null before that or after clearCache.
     */
    private PosLocation lastLocation;
    /**
     * Starts at 0, so the first call always falls outside the cache window. Only storeLocation
     * and clearCache set it.
     */
    private long lastFetchTime;
    /**
     * Listener of the latest one-shot update request, written by both connection callback classes.
     */
    private LocationUpdateListener callback;
    /**
     * Set to true when isPlayServicesAvailable reports false, which makes every later connect call
     * return at once; only the two connect methods assign it.
     */
    private boolean requestInProgress;

    /**
     * Null before the first stored result or after clearCache.
     */
    public PosLocation getLastLocation() {
        return lastLocation;
    }

    /** Returns cached location or obtains new one */
    public Observable<PosLocation> observeLocation(final Activity activity) {
        // The cache check runs per subscription, so it uses the clock at subscribe time: stored at
        // t and subscribed at t + 600000 gives 600000 < 900000 and the cached value is emitted,
        // while at t + 1200000 a new lookup starts.
        return Observable.create(subscriber -> {
            long now = System.currentTimeMillis();
            if (now - lastFetchTime < CACHE_DURATION_MS) {
                // A cache hit starts no connection, so no subject is kept for it.
                locationSubject = null;
                subscriber.onNext(lastLocation);
            } else {
                // The subscriber receives the resolved and stored location, or any error the
                // callbacks push into the subject.
                locationSubject = PublishSubject.create();
                locationSubject
                        .flatMap(LocationHelper::resolveAddress)
                        .map(this::storeLocation)
                        .subscribe(subscriber);

                // Connecting after the subscription keeps early emissions from being lost, since a
                // PublishSubject replays nothing to later subscribers.
                connectActivity(activity);
            }
        });
    }

    /** Requests a location in the background and caches it; {@link #observeLocation} returns the cached result. */
    public void requestLocation(final Context context) {
        long now = System.currentTimeMillis();
        // Same fifteen-minute window as observeLocation; inside it nothing is started.
        if (now - lastFetchTime < CACHE_DURATION_MS) {
            // don't request
            return;
        }

        locationSubject = PublishSubject.create();
        locationSubject
                .flatMap(LocationHelper::resolveAddress)
                .map(this::storeLocation)
                .subscribe(r -> { }, AppLogger::logException);

        // The context path never asks for permissions.
        connectContext(context);
    }

    /**
     * Runs on each resolved location, so the value and the window start change together; the
     * window counts from when resolving finished, not from when the fix was taken.
     */
    private PosLocation storeLocation(PosLocation posLocation) {
        lastLocation = posLocation;
        lastFetchTime = System.currentTimeMillis();
        return posLocation;
    }

    /** Drops the cached location, so the next {@link #observeLocation} obtains a new one. */
    public void clearCache() {
        lastLocation = null;
        // Zero puts now - lastFetchTime far past the window, so the next call fetches.
        lastFetchTime = 0;
    }

    public void onPermissionDenied() {
        // Fails the current request; a waiting observeLocation subscriber receives
        // PermissionDeniedException as onError.
        locationSubject.onError(new PermissionDeniedException());
    }

    /** Resumes location resolving for the given activity */
    public void resumeActivityLocation(Activity activity) {
        // Reconnects with the subject already in locationSubject, so an observeLocation subscriber
        // that is still waiting can receive the result.
        connectActivity(activity);
    }

    private void connectActivity(Activity activity) {
        if (requestInProgress) return;
        // When Play services are unavailable, the flag stays true and the method stops before
        // building a client; the subject receives no event.
        requestInProgress = !DimenUtils.isPlayServicesAvailable(activity);
        if (requestInProgress) return;

        ActivityConnectionCallbacks connectionCallbacks = new ActivityConnectionCallbacks(activity, locationSubject);
        GoogleApiClient.Builder builder =
                new GoogleApiClient.Builder(Application.getInstance());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(connectionCallbacks);
        // Unlike the callbacks, this listener reads the locationSubject field when a failure
        // arrives, not when it is registered.
        builder.addOnConnectionFailedListener(connectionResult -> locationSubject.onError(new LocationServiceUnavailableException()));
        GoogleApiClient client = builder.build();
        // setClient must come before client.connect(), because onConnected treats a null client as
        // the service being unavailable.
        connectionCallbacks.setClient(client);
        client.connect();
    }

    private void connectContext(Context context) {
        if (requestInProgress) return;
        requestInProgress = !DimenUtils.isPlayServicesAvailable(context);
        if (requestInProgress) return;

        ContextConnectionCallbacks connectionCallbacks = new ContextConnectionCallbacks(context, locationSubject);
        GoogleApiClient.Builder builder =
                new GoogleApiClient.Builder(Application.getInstance());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(connectionCallbacks);
        builder.addOnConnectionFailedListener(connectionResult -> locationSubject.onError(new LocationServiceUnavailableException()));
        GoogleApiClient client = builder.build();
        connectionCallbacks.setClient(client);
        client.connect();
    }

    /**
     * Ends a one-shot request on the first update or when the timer posted to the main looper
     * fires, whichever comes first.
     */
    private class LocationUpdateListener implements LocationListener {

        private final GoogleApiClient client;
        private final PublishSubject<PosLocation> subject;
        /**
         * Guards finish, which both the update and the timer call, so completion and disconnect
         * happen only once.
         */
        private boolean finished;

        LocationUpdateListener(GoogleApiClient client, PublishSubject<PosLocation> subject) {
            this.client = client;
            this.subject = subject;
            // The timer starts at construction, so the four seconds count from when the request is
            // issued.
            new Handler(Looper.getMainLooper()).postDelayed(this::finish, LOCATION_TIMEOUT_MS);
        }

        void finish() {
            if (finished) return;
            finished = true;
            // If no update arrived, the subscriber sees completion without a value.
            subject.onCompleted();
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
            if (client != null) {
                client.disconnect();
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Emitting before finish makes the value precede onCompleted.
            subject.onNext(new PosLocation(location));
            finish();
        }
    }

    /**
     * On connect, checks permissions, then emits the last known location or starts a one-shot
     * request; the subject belongs to the call that created these callbacks.
     */
    private class ActivityConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        private final Activity activity;
        private final PublishSubject<PosLocation> subject;
        private GoogleApiClient client;

        ActivityConnectionCallbacks(Activity activity, PublishSubject<PosLocation> subject) {
            this.activity = activity;
            this.subject = subject;
        }

        private void disconnectClient() {
            if (client != null) {
                client.disconnect();
            }
        }

        void setClient(GoogleApiClient client) {
            this.client = client;
        }

        @Override
        public void onConnected(Bundle bundle) {
            if (client == null) {
                subject.onError(new LocationServiceUnavailableException());
                return;
            }

            // Stops only when neither fine nor coarse location is granted; one of them is enough
            // to continue.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Runtime permission requests exist from Android 6.0 (API 23); below that nothing
                // is requested and the method still stops.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            Constants.ID_SLOT_1415
                    );
                }
                // The subject is left open; the dialog's outcome reaches the repository only
                // through onPermissionDenied or resumeActivityLocation.
                disconnectClient();
                return;
            }

            // The fused provider returns null when it has no cached fix; then one update is
            // requested.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
            if (lastLocation == null) {
                LocationRequest request = new LocationRequest();
                request.setExpirationDuration(LOCATION_TIMEOUT_MS);
                // A single update with an expiration, so the provider also stops by itself after
                // LOCATION_TIMEOUT_MS.
                request.setNumUpdates(1);
                // Stored in the outer field callback, so the latest listener is held by the
                // repository.
                callback = new LocationUpdateListener(client, subject);
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, callback);
            } else {
                // A cached fix completes the request at once, and the client is disconnected
                // because no updates follow.
                subject.onNext(new PosLocation(lastLocation));
                subject.onCompleted();
                disconnectClient();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // A suspended connection fails the request with the same error as a failed connection.
            subject.onError(new LocationServiceUnavailableException());
        }
    }

    /**
     * Same flow as ActivityConnectionCallbacks, but with only a Context it requests no permission:
     * missing permissions just disconnect and the subject gets no event.
     */
    private class ContextConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        private final Context context;
        private final PublishSubject<PosLocation> subject;
        private GoogleApiClient client;

        ContextConnectionCallbacks(Context context, PublishSubject<PosLocation> subject) {
            this.context = context;
            this.subject = subject;
        }

        private void disconnectClient() {
            if (client != null) {
                client.disconnect();
            }
        }

        void setClient(GoogleApiClient client) {
            this.client = client;
        }

        @Override
        public void onConnected(Bundle bundle) {
            if (client == null) {
                subject.onError(new LocationServiceUnavailableException());
                return;
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                disconnectClient();
                return;
            }

            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
            if (lastLocation == null) {
                LocationRequest request = new LocationRequest();
                request.setExpirationDuration(LOCATION_TIMEOUT_MS);
                request.setNumUpdates(1);
                callback = new LocationUpdateListener(client, subject);
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, callback);
            } else {
                subject.onNext(new PosLocation(lastLocation));
                subject.onCompleted();
                disconnectClient();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            subject.onError(new LocationServiceUnavailableException());
        }
    }
}
