// Stand-in for the Google Maps SDK here: the map is a renderer that cannot run without Google Play services, so this keeps the map state in memory.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection of one camera position onto a fixed viewport of 1080 x 1920 px
 * (a 360 x 640 dp screen at density 3, 256 dp per world width at zoom 0). It does not follow
 * later camera moves.
 */
public final class Projection {

    static final int VIEWPORT_WIDTH = 1080;
    static final int VIEWPORT_HEIGHT = 1920;
    static final double TILE_SIZE = 256 * 3;

    private final double worldSize;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera) {
        worldSize = worldSize(camera.zoom);
        centerX = worldX(camera.target, worldSize);
        centerY = worldY(camera.target, worldSize);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(
                fromScreenLocation(new Point(0, VIEWPORT_HEIGHT)),
                fromScreenLocation(new Point(VIEWPORT_WIDTH, VIEWPORT_HEIGHT)),
                fromScreenLocation(new Point(0, 0)),
                fromScreenLocation(new Point(VIEWPORT_WIDTH, 0)));
    }

    /**
     * Package-private here, so app code cannot call it, unlike the SDK's public toScreenLocation.
     */
    Point toScreenLocation(LatLng location) {
        double x = worldX(location, worldSize) - centerX;
        // the shorter way round the world
        if (x > worldSize / 2) x -= worldSize;
        if (x < -worldSize / 2) x += worldSize;
        double y = worldY(location, worldSize) - centerY;
        return new Point((int) Math.round(x + VIEWPORT_WIDTH / 2.0), (int) Math.round(y + VIEWPORT_HEIGHT / 2.0));
    }

    /**
     * Package-private here, unlike the SDK's public fromScreenLocation.
     */
    LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - VIEWPORT_WIDTH / 2.0;
        double y = Math.max(0, Math.min(worldSize, centerY + point.y - VIEWPORT_HEIGHT / 2.0));
        return fromWorld(x, y, worldSize);
    }

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    static double worldX(LatLng location, double worldSize) {
        return (location.longitude + 180.0) / 360.0 * worldSize;
    }

    static double worldY(LatLng location, double worldSize) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    static LatLng fromWorld(double x, double y, double worldSize) {
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}
