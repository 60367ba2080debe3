// Stand-in for the Google Maps SDK here: the map is a renderer that cannot run without Google Play services, so this keeps the map state in memory.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a SupportMapFragment: it keeps markers, polygons, the camera and the settings,
 * and calls the listeners when the camera moves, when it has loaded and when its view is tapped
 * (a marker shows its info window, anywhere else is a map click). Draws no tiles.
 */
public final class GoogleMap {

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    /** Tap area of a marker above its position, in viewport px. */
    private static final int MARKER_WIDTH = 96;
    private static final int MARKER_HEIGHT = 120;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout view;
    private final Handler handler;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<Marker>() {
        @Override
        public boolean remove(Object o) {
            if (o == infoWindowMarker) hideInfoWindow();
            return super.remove(o);
        }
    };
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private boolean myLocationEnabled;
    private boolean loaded;

    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private View infoWindow;
    private Runnable animation;
    private final Runnable cameraIdle = () -> {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    };

    GoogleMap(FrameLayout view, Handler handler) {
        this.view = view;
        this.handler = handler;
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        final float[] down = new float[2];
        // Only taps are handled, and every event is consumed, so drags and pinches neither pan nor
        // zoom the map and REASON_GESTURE is never reported.
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                down[0] = event.getX();
                down[1] = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(event.getX() - down[0]) <= slop && Math.abs(event.getY() - down[1]) <= slop) {
                onTap(event.getX(), event.getY());
            }
            return true;
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only records the flag: no location dot or button appears and no permission is checked, where
     * the SDK throws SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        setCamera(update.applyTo(camera));
    }

    /**
     * The camera reaches its new position on a later pass of the main thread; another move
     * before then cancels it.
     */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    private void animateCamera(CameraUpdate update, int reason) {
        stopAnimation();
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        final CameraPosition target = update.applyTo(camera);
        // Lands in one step with no in-between camera positions, unlike the SDK's animation over
        // time.
        animation = () -> {
            animation = null;
            setCamera(target);
        };
        handler.post(animation);
    }

    /**
     * Invoked once, when the map has loaded, or at once if it already has.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (loaded) {
            mapLoadedCallback = null;
            if (callback != null) callback.onMapLoaded();
        } else {
            mapLoadedCallback = callback;
        }
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    void onLoaded() {
        if (loaded) return;
        loaded = true;
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    void release() {
        stopAnimation();
        handler.removeCallbacks(cameraIdle);
        hideInfoWindow();
    }

    private void stopAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
        }
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition.Builder().target(position.target).zoom(zoom).build();
        placeInfoWindow();
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    /**
     * A tap at view coordinates: the topmost marker under it shows its info window and the camera
     * centres on it; elsewhere the info window closes and the map click listener gets the point.
     */
    private void onTap(float x, float y) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Point point = new Point(
                Math.round(x * Projection.VIEWPORT_WIDTH / view.getWidth()),
                Math.round(y * Projection.VIEWPORT_HEIGHT / view.getHeight()));
        Projection projection = getProjection();

        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point anchor = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(point.x - anchor.x) <= MARKER_WIDTH / 2 && point.y <= anchor.y && point.y >= anchor.y - MARKER_HEIGHT) {
                showInfoWindow(marker);
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), OnCameraMoveStartedListener.REASON_API_ANIMATION);
                return;
            }
        }

        hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(point));
    }

    /**
     * The adapter's own window, else its contents, else the marker title; a marker with none of
     * them shows no window.
     */
    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        // The default window here holds only the title on white, where the SDK's also shows the
        // snippet in a framed bubble.
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            title.setPadding(24, 16, 24, 16);
            window = title;
        }
        if (window == null) return;

        // The window stays a live view, whereas the SDK draws the info window as an image, so
        // views inside it do not respond there.
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        infoWindowMarker = marker;
        infoWindow = window;
        placeInfoWindow();
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    /**
     * Puts the info window just above its marker.
     */
    private void placeInfoWindow() {
        if (infoWindow == null) return;
        Point anchor = getProjection().toScreenLocation(infoWindowMarker.getPosition());
        float scaleX = view.getWidth() > 0 ? view.getWidth() / (float) Projection.VIEWPORT_WIDTH : 1;
        float scaleY = view.getHeight() > 0 ? view.getHeight() / (float) Projection.VIEWPORT_HEIGHT : 1;
        infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        infoWindow.setTranslationX(anchor.x * scaleX - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY((anchor.y - MARKER_HEIGHT) * scaleY - infoWindow.getMeasuredHeight());
    }
}
