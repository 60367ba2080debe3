/*
 * Shows one store on a map: its delivery-zone polygons, a marker with a custom info window, and a
 * camera fitted to them. The store arrives as JSON in the arguments and is parsed in
 * onViewCreated. That method also places a fresh SupportMapFragment in the map container and asks
 * it for the map asynchronously. onMapReady draws at once when the store has no delivery zones,
 * and in every case registers a map-loaded callback that draws again through drawStoreRoutes. The
 * markers map links each placed marker to its store so the info-window adapter can find what to
 * display.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.ui.base2.BaseFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreMapFragment extends BaseFragment implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    /**
     * Lookup from marker to store, used by the info window; it is created in onViewCreated and
     * emptied by each addStoreMarker, so it holds at most one entry.
     */
    private Map<Marker, StoreDetails> markers;

    /**
     * Parsed from the "store" argument; it stays null when the argument is absent or malformed,
     * and onMapReady then draws nothing.
     */
    private StoreDetails store;

    /**
     * When a bounds builder exists because zones were found, the store point joins the zone bounds
     * and the camera animates to fit them all with 70 px padding. Without one, the camera jumps to
     * the store at zoom 13. Nothing moves when the store has no location.
     */
    private void moveCameraToStore(GoogleMap map, StoreDetails store, LatLngBounds.Builder routeBoundsBuilder) {
        LatLng storeLocation = (store != null && store.address != null) ? store.address.toLatLng() : null;

        if (storeLocation != null) {
            if (routeBoundsBuilder != null) {
                routeBoundsBuilder.include(storeLocation);
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(routeBoundsBuilder.build(), 70));
            } else {
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                cameraPositionBuilder.target(storeLocation);
                cameraPositionBuilder.zoom(13);
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
            }
        }
    }

    /**
     * The store travels serialized as JSON under "store" and is parsed back in onViewCreated.
     */
    public static Fragment newInstance(String storeJson) {
        Bundle argument = new Bundle();
        argument.putInt("layoutIdArg", R.layout.browse_f_restaurants_map);
        argument.putString("store", storeJson);
        Fragment fragment = new StoreMapFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    private void addStoreMarker(GoogleMap map, StoreDetails store) {
        // Removing old markers first means a repeated draw from both onMapReady and the map-loaded
        // callback leaves a single pin, not a stack of duplicates.
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }

        markers.clear();

        LatLng storeLocation = null;

        if (store.address != null) {
            storeLocation = store.address.toLatLng();
        }

        if (storeLocation != null) {
            // Stores without a type fall back to the default pin drawable.
            int markerResId = store.type == null ? R.drawable.ic_pin : store.type.getMarkerResource();

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(storeLocation);
            markerOptions.title(store.name);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerResId));

            Marker marker = map.addMarker(markerOptions);

            markers.put(marker, store);
        }
    }

    private void drawStoreRoutes(GoogleMap map) {
        if (store != null) {
            LatLngBounds.Builder routeBoundsBuilder = null;
            List<DeliveryZone> deliveryZones = store.getDeliveryZones();

            // The bounds builder is created only when zones exist, so a non-null builder tells
            // moveCameraToStore to fit the zones instead of centering on the store.
            if (deliveryZones != null && !deliveryZones.isEmpty()) {
                routeBoundsBuilder = LatLngBounds.builder();

                for (int i = 0; i < deliveryZones.size(); ++i) {
                    DeliveryZone zone = deliveryZones.get(i);
                    List<List<LatLng>> castedPolygons = zone.getCastedPolygons();

                    if (castedPolygons != null && !castedPolygons.isEmpty()) {
                        for (List<LatLng> poly : castedPolygons) {
                            for (LatLng p : poly) {
                                routeBoundsBuilder.include(p);
                            }
                            // Each polygon is added on its own, filled and stroked in its zone's
                            // color, after all its vertices are included in the bounds.
                            PolygonOptions trade_points = new PolygonOptions();
                            trade_points.addAll(poly);
                            trade_points.fillColor(zone.getColor());
                            trade_points.strokeColor(zone.getColor());
                            map.addPolygon(trade_points);
                        }
                    }
                }
            }


            addStoreMarker(map, store);

            // Returning null from getInfoWindow keeps the default window frame, so getInfoContents
            // supplies only the body; a marker with no mapped store also gets null, which falls
            // back to the default contents.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(final Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(final Marker marker) {
                    final View view = getActivity().getLayoutInflater().inflate(R.layout.browse_map_info_window, null);
                    final TextView storeName = (TextView) view.findViewById(R.id.map_storeName);
                    final TextView storeAddress = (TextView) view.findViewById(R.id.map_storeAddress);

                    // Looked up by the same Marker instance that addStoreMarker stored.
                    final Store store = markers.get(marker);

                    if (store != null) {
                        storeName.setText(store.name);
                        storeAddress.setText(FormatUtils.formatStoreAddress(store.address));
                    } else {
                        return null;
                    }
                    return view;
                }
            });

            moveCameraToStore(map, store, routeBoundsBuilder);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        markers = new HashMap<>();

        final Bundle args = getArguments();

        if (args != null) {
            final String storeJson = args.getString("store");
            try {
                // On malformed JSON the raw text and the exception are logged and the main screen
                // is reopened with clear-top; store stays null.
                store = JsonUtils.getGson().fromJson(storeJson, StoreDetails.class);
            } catch (JsonSyntaxException e) {
                AppLogger.debug(storeJson);
                AppLogger.logException(e);
                ActivityLauncher.openMainClearTop(getContext());
            }
        }


        if (store != null) {
            getActivity().setTitle(store.name);
        }

        // A new map fragment is created for each view and committed allowing state loss;
        // getMapAsync then calls onMapReady on this fragment once the map is ready.
        mapFragment = new SupportMapFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.mapContainer, mapFragment, null);
        ft.commitAllowingStateLoss();

        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Ignores a map that arrives after the view is gone or when no store was parsed.
        if (getView() == null || store==null)
            return;

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        List<DeliveryZone> deliveryZones = store.deliveryZones;
        // A store without zones is drawn immediately; for a store with zones, the map-loaded
        // callback below is the only draw, and newLatLngBounds there runs after the map has
        // loaded.
        if (deliveryZones == null || deliveryZones.isEmpty()) {
            drawStoreRoutes(googleMap);
        }

        // hasView guards against the callback arriving after the view has been destroyed.
        googleMap.setOnMapLoadedCallback(() -> {
            if (hasView()) {
                drawStoreRoutes(googleMap);
            }
        });
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private static final String TAG = "StoreOnMapFragment";
}
