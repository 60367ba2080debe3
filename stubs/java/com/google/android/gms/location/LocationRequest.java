// Stand-in for play-services-location (see LocationServices): what a caller asks of the fused provider.
package com.google.android.gms.location;

/**
 * Keeps only the update count, where the real request also holds an interval, a priority and an
 * expiry.
 */
public class LocationRequest {
    private int numUpdates = Integer.MAX_VALUE;

    /** The host's updates end with removeLocationUpdates; the stand-in keeps no expiry. */
    public LocationRequest setExpirationDuration(long millis) {
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }
}
