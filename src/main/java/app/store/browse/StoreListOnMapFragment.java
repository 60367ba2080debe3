/*
 * Shows stores as markers on a Google map hosted in a child SupportMapFragment, and asks the
 * parent's presenter for stores in the current visible region. The parent forwards results into
 * showStores, showResult and showEmpty. These keep the stores list but redraw markers only once
 * the map has loaded, which the mapReady flag marks. Each drawn marker is mapped back to its
 * store, so the info window can show the store's name and address and a tap on it opens that
 * store's menu. Store names appear on markers only above the default zoom, and a refresh button
 * shown after each camera stop reloads the visible region.
 */
package app.store.browse;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.util.ActivityLauncher;
import app.common.util.FormatUtils;
import app.common.util.ToastUtils;
import app.common.util.ViewAnimations;
import app.menu.model.FilterResultCallback;
import app.storelist.StoreListComponent;
import app.storelist.presenter.StoreListPresenter;
import app.filter.view.StoreFilterView;
import app.ui.base2.BaseFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.ui.IconGenerator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.store.network.model.Address;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreListOnMapFragment extends BaseFragment implements OnMapReadyCallback, StoreFilterView {

    public static final String TAG = "StoreListOnMapFragment";
    /**
     * Zoom used when centering on the user, and the level above which marker labels show.
     */
    public static final int DEFAULT_ZOOM = 15;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private Button refreshButton;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Maps each drawn marker to its store for the info window and its click listener; created in
     * onViewCreated, so marker work needs the view to exist.
     */
    private Map<Marker, Store> markers;
    private List<Store> stores = new ArrayList<>();
    /**
     * Set only in the map-loaded callback and reset in onViewCreated; until then redraws are
     * skipped and stores only accumulate.
     */
    private boolean mapReady;
    /**
     * Current label state, so the camera idle listener rebuilds icons only when the zoom crosses
     * the threshold.
     */
    private boolean labelsVisible;

    /**
     * One marker view is reused; its text is set per store before makeIcon renders it, and with
     * labels off every marker gets the same text-less icon.
     */
    private void showMarkerLabels(boolean visible) {
        IconGenerator iconGenerator = new IconGenerator(getContext());
        View markerView = LayoutInflater.from(getContext()).inflate(R.layout.store_v_marker, (ViewGroup) getView(), false);
        TextView markerText = markerView.findViewById(R.id.markerText);
        markerText.setVisibility(visible ? View.VISIBLE : View.GONE);
        iconGenerator.setContentView(markerView);
        iconGenerator.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));

        for (Marker marker : markers.keySet()) {
            Store store = markers.get(marker);
            if (visible) markerText.setText(store != null ? store.name : null);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
        }
    }

    /**
     * With no last known location the camera is left where it is.
     */
    private void moveCameraToUser() {
        PosLocation location = Application.getComponent().getHomescreenApi().getLastLocation();
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
        }
    }

    private StoreListPresenter getRootPresenter() {
        // Requires the parent fragment to implement StoreListComponent, or the cast throws.
        return ((StoreListComponent) requireParentFragment()).getPresenter();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map may arrive after the view is gone, in which case it is ignored.
        if (getView() == null) return;

        googleMap = map;
        enableMyLocation(googleMap, Boolean.TRUE);

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        moveCameraToUser();

        // The loaded callback marks the map ready, requests stores for the visible region and
        // draws any cached stores, then installs the idle listener, so label toggling and the
        // refresh button start only after the first load.
        googleMap.setOnMapLoadedCallback(() -> {
            mapReady = true;

            if (googleMap != null) {
                onMapMoved();
                redrawMarkers(googleMap, stores, labelsVisible);

                googleMap.setOnCameraIdleListener(() -> {
                    // Store names are shown on the markers only when zoomed in past the default zoom
                    boolean needLabels = googleMap.getCameraPosition().zoom > DEFAULT_ZOOM;
                    // At zoom 15 needLabels is false and at 15.5 it is true; icons are rebuilt
                    // only when this value flips, not on every camera stop.
                    if (labelsVisible != needLabels) {
                        labelsVisible = needLabels;
                        showMarkerLabels(needLabels);
                    }

                    // The refresh button fades in after each camera stop so the user can reload
                    // for the new region; hideLoading fades it out again.
                    ViewAnimations.fadeInIfHidden(refreshButton, null);
                });
            }
        });
    }

    /**
     * Requests stores for the visible region using location; does nothing while there is no map to
     * take a region from.
     */
    private void onMapMoved() {
        VisibleRegion region = getSearchMarker();
        if (region != null) {
            getRootPresenter().loadStoresWithLocationInRegion(region);
        }
    }

    public static StoreListOnMapFragment newInstance() {
        final Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.browse_f_map);

        final StoreListOnMapFragment fragment = new StoreListOnMapFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Backs the refresh button and re-showing; unlike onMapMoved, it calls the region load that
     * does not take location.
     */
    private void reloadStores() {
        VisibleRegion region = getSearchMarker();
        if (region != null) {
            getRootPresenter().loadStoresInRegion(region);
        }
    }

    /**
     * The my-location layer is turned on only when fine or coarse location permission is granted,
     * as the Maps API requires; the flag controls just the my-location button.
     */
    private void enableMyLocation(GoogleMap map, Boolean enabled) {
        if (map != null) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(enabled);
            }
        }
    }

    /**
     * Each view creation replaces whatever sits in mapContainer with a new map fragment;
     * commitAllowingStateLoss lets the commit go through even after state is saved, and
     * getMapAsync later calls onMapReady.
     */
    private void initMap() {
        mapFragment = new SupportMapFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mapContainer, mapFragment, null);
        fragmentTransaction.commitAllowingStateLoss();

        mapFragment.getMapAsync(this);
    }

    /**
     * Removes every old marker, then adds one per store whose address converts to a LatLng,
     * skipping the rest; each icon is rendered after the store's name is set when labels are on.
     */
    private void redrawMarkers(GoogleMap map, List<Store> stores, boolean labelsVisible) {
        IconGenerator iconGenerator = new IconGenerator(getContext());
        View markerView = LayoutInflater.from(getContext()).inflate(R.layout.store_v_marker, (ViewGroup) getView(), false);
        TextView markerText = markerView.findViewById(R.id.markerText);
        markerText.setVisibility(labelsVisible ? View.VISIBLE : View.GONE);
        iconGenerator.setContentView(markerView);
        iconGenerator.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));

        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();

        for (Store store : stores) {
            LatLng latLng = null;
            Address storeAddress = store.address;
            if (storeAddress != null) {
                latLng = storeAddress.toLatLng();
            }
            if (latLng == null) continue;
            if (labelsVisible) markerText.setText(store.name);
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.title(store.name);
            options.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
            Marker marker = map.addMarker(options);
            markers.put(marker, store);
        }

        // Returning null from getInfoWindow keeps the default window frame with the contents
        // below; for a marker with no store, null contents fall back to the default.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = requireActivity().getLayoutInflater().inflate(R.layout.browse_map_info_window, null);

                TextView storeName = view.findViewById(R.id.map_storeName);
                TextView storeAddress = view.findViewById(R.id.map_storeAddress);

                Store store = markers.get(marker);
                if (store != null) {
                    storeName.setText(store.name);
                    storeAddress.setText(FormatUtils.formatStoreAddress(store.address));
                    return view;
                }
                return null;
            }
        });

        // Tapping an info window opens the store menu for that marker's store id.
        map.setOnInfoWindowClickListener(marker -> {
            Store store = markers.get(marker);
            if (store != null) {
                ActivityLauncher.openStoreMenu(requireActivity(), store.storeId);
            }
        });
    }

    @Override
    protected void onViewReady(View view) {
        refreshButton = findView(R.id.map_refreshSearchButton);
        refreshLayout = findView(R.id.map_refresh);
        // Pull-to-refresh is disabled; the layout is used only as a spinner through setRefreshing.
        refreshLayout.setEnabled(false);

        setOnClickListener(R.id.map_refreshSearchButton, v -> reloadStores());
    }

    @Override
    public void showStores(List<Store> items) {
        // Appends, and may run before the map exists, as when the holder seeds a new instance; the
        // cached stores are then drawn in the map-loaded callback.
        stores.addAll(items);
        if (googleMap != null && mapReady) {
            redrawMarkers(googleMap, stores, labelsVisible);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding turns off the my-location button, and showing again reloads stores for the
        // visible region.
        if (googleMap != null && mapReady) {
            enableMyLocation(googleMap, !hidden);
            if (!hidden) reloadStores();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets state on each view creation, before a new map is requested.
        mapReady = false;
        markers = new HashMap<>();
        initMap();
    }

    @Override
    public void showStore(Store store) {
    }

    @Override
    public VisibleRegion getSearchMarker() {
        // The current visible region, or null until onMapReady has stored the map; the holder
        // passes it to the region-scoped presenter calls.
        if (googleMap != null) {
            return googleMap.getProjection().getVisibleRegion();
        }
        return null;
    }

    @Override
    public void showResult(FilterResultCallback result) {
        // Replaces the list with the result's stores and stops the spinner.
        stores = result.stores;
        refreshLayout.setRefreshing(false);
        if (googleMap != null && mapReady) {
            redrawMarkers(googleMap, stores, labelsVisible);
        }
    }

    @Override
    public void showEmpty() {
        if (googleMap != null && mapReady) {
            redrawMarkers(googleMap, stores, labelsVisible);
        }
    }

    @Override
    public void onError(Throwable error) {
        refreshLayout.setRefreshing(false);
        // Errors show as a toast only while this fragment is visible.
        if (!isHidden()) {
            ToastUtils.showLongToastText(getContext(), ApiHelper.toErrorMessage(error, requireContext()).getMessage());
        }
    }

    @Override
    public void hideLoading() {
        // Fades out the refresh button and starts the spinner, which showResult and onError stop.
        ViewAnimations.fadeOutIfVisible(refreshButton, null);
        refreshLayout.setRefreshing(true);
    }
}
