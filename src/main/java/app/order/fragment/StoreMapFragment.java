/*
 * Shows stores as markers on a Google map held in a child SupportMapFragment, nested inside
 * StoreListFragment. onViewCreated resets the marker map and adds the map fragment, whose
 * onMapReady sets up listeners and points the camera at the parent's user location or else at the
 * last known device location. After the map loads, each time the camera stops moving it schedules
 * a fetch for the visible region after a delay of 200, keyed by lock so that a camera move can
 * cancel it. Regions whose corners all lie inside one earlier fetched region are skipped. Fetched
 * stores are deduplicated by storeId before markers are added. Zoom above DEFAULT_ZOOM switches
 * marker icons to show store names, and clicking an info window passes that marker's store to the
 * parent list.
 */
package app.order.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Address;
import app.common.schedule.ScheduleUtils;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.data.store.StoreRepository;
import app.store.model.StoreFilterSelector;
import app.menu.model.FilterResultCallback;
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
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.common.misc.ViewUtils;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The parent fragment must be a StoreListFragment, since getParentList casts to it.
 */
@SuppressWarnings("WeakerAccess")
public class StoreMapFragment extends BaseFragment implements OnMapReadyCallback
{

    private static final String TAG = "StoreOnMapSelectionFragment";
    public static final String    LIST_TAG        = "StoreListOnMapFragment";
    /**
     * Used as the zoom level for every camera move and as the threshold for showing marker labels.
     */
    public static final int       DEFAULT_ZOOM    = 15;

    /**
     * The single marker for the user's chosen address; it is moved rather than re-added.
     */
    private Marker                 locationMarker;
    private GoogleMap              googleMap;
    /**
     * Collects every store that has been accepted for display; storeIds holds their ids so a store
     * seen again is not added twice.
     */
    private List<Store>             storeList       = new ArrayList<>();
    /**
     * True when the camera zoom is above DEFAULT_ZOOM, which puts store names on the marker icons.
     */
    private boolean                                showLabels;
    /**
     * Maps each store marker to its store for info windows and clicks; it is created anew in
     * onViewCreated.
     */
    private Map<Marker, Store> markers;
    /**
     * Set only in the map-loaded callback; marker and location updates are skipped until then.
     */
    private boolean mapReady;
    private HashSet<String> storeIds = new HashSet<>();
    private SwipeRefreshLayout refreshLayout;
    private final AppComponent appServices = Application.getComponent();

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Does nothing before the map is set, because there is no visible region yet.
     */
    private void refreshVisibleStores() {
        VisibleRegion vr = getVisibleRegion();
        if (vr != null) scheduleStoreFetch(vr);
    }

    /**
     * Both paths use DEFAULT_ZOOM, so moving the camera also resets any zoom the user chose.
     */
    private void moveCamera(final LatLng location, boolean animate) {
        if (location == null) return;

        if (animate) googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, DEFAULT_ZOOM));
        else googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, DEFAULT_ZOOM));
    }

    public static StoreMapFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.order_f_store_map);
        StoreMapFragment fragment = new StoreMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Locations arriving after the view is gone are ignored.
     */
    private void onLocationFound(PosLocation location) {
        if (getView() == null) return;

        moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), false);
    }

    //-----------------------------------------------------------------------------------------------[schedule]--

    private Object lock = new Object();

    private void scheduleStoreFetch(final VisibleRegion vr) {
        refreshLayout.setRefreshing(true);
        ScheduleUtils.schedule(() -> fetchStoresIn(vr), 200, lock);
    }

    /**
     * Quadrilaterals already requested, at most 200; when more are added the oldest is dropped.
     */
    private List<List<LatLng>> polylines = new ArrayList<>();

    /**
     * Takes the current store filter, skips the request if the region is already covered, and
     * otherwise searches for stores within the region and hands them to addStoreMarkers on the
     * main thread.
     */
    private Subscription fetchStoresIn(final VisibleRegion vr) {
        StoreRepository nodes = appServices.getStoreRepository();

        return transform(appServices.getStoreFilterManager().observeStoreFilter().observeOn(ScheduleUtils.scheduler).flatMap(filter -> {
            // The corners are listed in ring order, near left, near right, far right, far left, so
            // the encoded path outlines the visible area.
            List<LatLng> bounds = new ArrayList<>();
            bounds.add(vr.nearLeft);
            bounds.add(vr.nearRight);
            bounds.add(vr.farRight);
            bounds.add(vr.farLeft);

            // nothing to load when the visible region lies inside an already loaded area
            for(List<LatLng> p : polylines) {
                // A region counts as loaded only when all four corners lie inside one earlier
                // ring; corners spread over two overlapping rings still cause a fetch.
                boolean inside = true;
                for(LatLng b : bounds) {
                    if (!PolyUtil.containsLocation(b, p, true)) {
                        inside = false;
                        break;
                    }
                }

                if (inside) {
                    return Observable.just(null);
                }
            }

            String polyline = FormatUtils.encodePath(bounds);
            // The encoded region is added as a POLYLINE condition with EXISTS, joined with AND to
            // the conditions already on the filter.
            filter.addCondition(new FilterCondition(polyline, StoreFilterSelector.POLYLINE.selectorValue, FilterClause.ComparisonOperator.EXISTS, FilterClause.FilterJoin.AND));

            // Requests up to 100 stores under LIST_TAG and wraps them with the filter's location
            // and login state.
            return nodes.searchOrders(filter, 0, 100, LIST_TAG)
                    .map(storeList -> new FilterResultCallback(storeList, filter.getLocation(), PosAccount.isLogged()))
                    .doOnNext(r -> Application.backgroundHandler.post(() -> {
                        // A region is recorded only when results arrive, so a failed request
                        // leaves it eligible for the next fetch.
                        polylines.add(bounds);
                        if (polylines.size() > 200) {
                            polylines.remove(0);
                        }
                    }));
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result == null) return;

                    refreshLayout.setRefreshing(false);
                    // Markers are added only after the map has loaded; results that arrive earlier
                    // are dropped.
                    if (this.googleMap != null && this.mapReady) {
                        addStoreMarkers(result.stores);
                    }
                }, e -> ApiHelper.showErrorMessage(e, getActivity())));
    }

    //-----------------------------------------------------------------------------------------------[user location/marker]--

    private void removeLocationMarker() {
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
    }

    /**
     * When either location permission is granted, the my-location layer is always switched on, and
     * the flag controls only the my-location button.
     */
    private void enableMyLocation(GoogleMap googleMap, Boolean enable) {
        if (googleMap != null && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(enable);
        }
    }

    /**
     * Replacing keeps a single map in the container; getMapAsync later calls onMapReady on this
     * fragment.
     */
    private void addMapFragment() {
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.mapContainer, mapFragment, null);
        ft.commitAllowingStateLoss();

        mapFragment.getMapAsync(this);
    }

    /**
     * First filters out stores whose ids were already seen, then builds one icon per new store. A
     * store without coordinates is still recorded as seen, so it never gets a marker later.
     */
    private void addStoreMarkers(final List<Store> stores) {
        final List<Store> list = new ArrayList<>();

        for (Store store : stores) {
            if (storeIds.contains(store.storeId)) continue;

            list.add(store);
            storeIds.add(store.storeId);
            storeList.add(store);
        }

        // One icon generator and view serve all markers; the label text is set before each
        // makeIcon call, so each icon shows its own store name.
        IconGenerator icf = new IconGenerator(getContext());
        View markerView = LayoutInflater.from(getContext()).inflate(R.layout.store_v_marker, (ViewGroup) this.getView(), false);
        TextView markerText = (TextView) markerView.findViewById(R.id.markerText);
        markerText.setVisibility(!showLabels ? View.GONE : View.VISIBLE);
        icf.setContentView(markerView);
        icf.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));

        for (Store store : list) {

            LatLng location = null;
            com.mirotra.customer.core.store.network.model.Address address = store.address;
            if (address != null) location = address.toLatLng();
            if (location == null) continue;

            if (showLabels) {
                markerText.setText(store.name);
            }

            MarkerOptions options = new MarkerOptions();
            options.position(location);
            options.title(store.name);
            options.icon(BitmapDescriptorFactory.fromBitmap(icf.makeIcon()));
            Marker marker = googleMap.addMarker(options);
            markers.put(marker, store);
        }
    }

    /**
     * Rebuilds the icon of every store marker when the label state flips; the user location marker
     * is not in markers and keeps its icon.
     */
    private void updateMarkerLabels(boolean showLabels) {
        IconGenerator icf = new IconGenerator(getContext());
        View markerView = LayoutInflater.from(getContext()).inflate(R.layout.store_v_marker, (ViewGroup) this.getView(), false);
        TextView markerText = (TextView) markerView.findViewById(R.id.markerText);
        markerText.setVisibility(!showLabels ? View.GONE : View.VISIBLE);
        icf.setContentView(markerView);
        icf.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));

        for (Marker marker : this.markers.keySet()) {
            Store store = this.markers.get(marker);

            if (showLabels) {
                markerText.setText(store.name);
            }

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icf.makeIcon()));
        }
    }

    /**
     * Skips the move when no last location is known.
     */
    private void moveToLastLocation() {
        PosLocation lastKnownLocation = appServices.getHomescreenApi().getLastLocation();
        if (lastKnownLocation != null) {
            LatLng location = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            moveCamera(location, false);
        }
    }

    /**
     * Reuses the existing marker when there is one, so only one location marker exists.
     */
    private void setLocationMarker(LatLng latLng) {
        if (latLng == null) return;

        if (locationMarker != null) {
            locationMarker.setPosition(latLng);
        } else {
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            locationMarker = googleMap.addMarker(options);
        }
    }

    private StoreListFragment getParentList() {
        return (StoreListFragment) getParentFragment();
    }

    /**
     * Ignored until the map has loaded; any call after that removes the old marker, and a null
     * place leaves none.
     */
    public void onUserLocationChanged(Address place) {
        if (mapReady) {
            removeLocationMarker();

            if (place != null) {
                LatLng location = place.toLatLng();

                setLocationMarker(location);
                moveCamera(location, true);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public VisibleRegion getVisibleRegion()
    {
        // Returns null before onMapReady has stored the map.
        return googleMap != null ? googleMap.getProjection().getVisibleRegion() : null;
    }

    //-----------------------------------------------------------------------------------------------[GoogleMap]--

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // A map that becomes ready after the view is gone is ignored and never stored.
        if (getView() == null) return;

        this.googleMap = googleMap;
        this.enableMyLocation(this.googleMap, true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        // The starting location comes from the parent list; an address without coordinates is
        // treated like no address.
        final Address userAddress = getParentList().getUserLocation();
        final LatLng initialLocation = userAddress != null ? userAddress.toLatLng() : null;

        // loading process
        {
            this.googleMap.setOnMapLoadedCallback(() -> {
                // From here on, marker updates, label changes and location changes are applied.
                mapReady = true;

                // initial setup
                if (this.googleMap != null) {

                    // initial marker
                    if (userAddress != null && initialLocation != null) {
                        setLocationMarker(initialLocation);
                    }

                    // load stores
                    refreshVisibleStores();

                    // register for camera move
                    this.googleMap.setOnCameraIdleListener(() -> {
                        // For example, at zoom 15 labels are off and at 15.5 they are on; icons
                        // are rebuilt only when this state changes.
                        boolean map = this.googleMap.getCameraPosition().zoom > DEFAULT_ZOOM;
                        if (showLabels != map) {
                            showLabels = map;
                            updateMarkerLabels(showLabels);
                        }

                        refreshVisibleStores();
                    });

                    // Any camera movement cancels a fetch still waiting in its delay, so only the
                    // region where the camera stops is loaded.
                    this.googleMap.setOnCameraMoveStartedListener(reason -> ScheduleUtils.cancel(lock));
                }
            });
        }

        // info window handler
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {
                // Returning null here makes the map use its default frame around getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.browse_map_info_window, null);
                TextView storeName = view.findViewById(R.id.map_storeName);
                TextView storeAddress = view.findViewById(R.id.map_storeAddress);
                Store store = markers.get(marker);
                if (store != null) {
                    storeName.setText(store.name);
                    storeAddress.setText(FormatUtils.formatStoreAddress(store.address));
                    return view;

                } else {
                    // Markers not in markers, such as the location marker, fall back to the
                    // default info window.
                    return null;
                }
            }
        });

        // marker click handler
        this.googleMap.setOnInfoWindowClickListener(marker -> Application.mainHandler.post(() -> getParentList().onStoreSelected(markers.get(marker))));

        // move camera
        if (initialLocation != null) {
            // An address with coordinates positions the camera directly, without waiting for a
            // device location.
            moveCamera(initialLocation, false);
        } else {
            // Without an address the camera jumps to the last known location and then to the first
            // non-null location the device reports.
            moveToLastLocation();

            StoreMapFragment _this = this;
            transform(appServices.getHomescreenApi().observeLocation(getActivity())
                    .filter(loc -> loc != null)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loc -> _this.onLocationFound(loc),
                       AppLogger::logException));
        }
    }

    @Override
    protected void onViewReady(View rootView)
    {
        // The pull gesture is disabled and the view is hidden; the spinner is switched only by
        // store fetches.
        refreshLayout = (SwipeRefreshLayout) findView(R.id.map_refresh);
        refreshLayout.setEnabled(false);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Showing the fragment again re-enables the location button and refetches the visible
        // region; hiding it removes only the button.
        if (googleMap != null && mapReady) {
            enableMyLocation(googleMap, !hidden);
            if (!hidden) refreshVisibleStores();
        }
    }

    //-----------------------------------------------------------------------------------------------[Fragment]--

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the map is not ready yet, googleMap is null and enableMyLocation does nothing;
        // onMapReady enables the location layer itself.
        Application.getInstance().getApi().checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(permitted -> enableMyLocation(googleMap, true), AppLogger::logException);

        ViewUtils.setBottomMargin(view.findViewById(R.id.mapContainer), 0);
        // The ready flag and marker map are reset before a new map fragment is added, so a
        // recreated view starts without old markers.
        mapReady = false;
        markers = new HashMap<>();

        addMapFragment();
    }
}
