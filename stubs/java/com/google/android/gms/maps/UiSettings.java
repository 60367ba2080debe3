// Stand-in for the Google Maps SDK here: the map is a renderer that cannot run without Google Play services, so this keeps the map state in memory.
package com.google.android.gms.maps;

/**
 * The map's on-screen controls the app switches on or off.
 */
public final class UiSettings {

    /**
     * These flags are only stored: no zoom controls or location button are drawn.
     */
    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
