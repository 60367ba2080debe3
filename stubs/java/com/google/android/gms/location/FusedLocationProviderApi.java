// Stand-in for play-services-location (see LocationServices): the fused provider answers from the host's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers from the host's LocationManager rather than a fused provider: the last location is the
 * newest fix among the enabled providers, and updates come from every enabled provider.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        Context context = client.getClient(LocationServices.KEY).context;
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the host's providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Passes the host's location updates to the listener, up to the request's number of updates. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        android.location.LocationListener forward = new android.location.LocationListener() {
            int updates;

            @Override
            public void onLocationChanged(Location location) {
                // Fixes past the count are dropped, but the registration stays until
                // removeLocationUpdates, where the real provider ends the request itself.
                if (updates++ < request.getNumUpdates()) {
                    listener.onLocationChanged(location);
                }
            }
        };
        listeners.put(listener, forward);
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
    }
}
