// Stand-in for the Google Maps SDK here: the map is a renderer that cannot run without Google Play services, so this keeps the map state in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(current -> new CameraPosition.Builder().target(latLng).zoom(current.zoom).build());
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(current -> new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(current -> cameraPosition);
    }

    /**
     * Centres the bounds and takes the closest zoom at which they fit in the viewport less the
     * padding (in px) on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Fits against the fixed Projection viewport, not the map view's size, so it never throws
        // before layout as the SDK's version does.
        return new CameraUpdate(current -> {
            double size = Projection.worldSize(0);
            double west = Projection.worldX(bounds.southwest, size);
            double east = Projection.worldX(bounds.northeast, size);
            double north = Projection.worldY(bounds.northeast, size);
            double south = Projection.worldY(bounds.southwest, size);
            double width = Math.max(east - west, 1e-9);
            double height = Math.max(south - north, 1e-9);
            double zoomX = Math.log(Math.max(1, Projection.VIEWPORT_WIDTH - 2 * padding) / width) / Math.log(2);
            double zoomY = Math.log(Math.max(1, Projection.VIEWPORT_HEIGHT - 2 * padding) / height) / Math.log(2);
            LatLng center = Projection.fromWorld((west + east) / 2, (north + south) / 2, size);
            return new CameraPosition.Builder().target(center).zoom((float) Math.min(zoomX, zoomY)).build();
        });
    }
}
