// Stand-in for the Google Maps SDK here: the map is a renderer that cannot run without Google Play services, so this keeps the map state in memory.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (target) and how close (zoom).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * A builder with no target gives a null target here, unlike the SDK, which throws.
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
