/*
 * Lets the user choose a delivery address either by typing with place autocomplete or by tapping a
 * map that is reverse-geocoded, and hands the chosen address to the hosting AddAddressActivity.
 * The working choice lives in the address field: onCreate seeds it from the activity or saved
 * state, the text watcher clears it on any edit, and prediction fetches or map taps set it again.
 * The map arrives asynchronously, so setupMap runs from both onViewCreated and onMapReady, and the
 * mapSetUp flag lets only one call draw the zones and attach the listeners. updateProceedButton
 * re-checks address against the delivery zones after every change and arms or disarms submission.
 */
package app.profile.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.customer.mobile.core.common.geo.GeocoderHelper;
import app.model.Address;
import app.common.util.AppLogger;
import app.common.util.LoadingController;
import app.common.util.PlacesHelper;
import app.common.util.ThemeAttributes;
import app.common.util.ToastUtils;
import app.ui.order.DeliveryInfo;
import app.ui.address.PlaceAutocompleteAdapter;
import app.ui.base2.BaseFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.common.misc.AddressSuggestion;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.views.ClearableAutoCompleteTextView;
import com.mirotra.customer.core.profile.activities.AddAddressActivity;
import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddAddressFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Zoom used by moveCamera when centring on a single point; zone views use fitBounds instead.
     */
    public static final int ZOOM_LEVEL = 13;

    private static final String LOG_TAG = "AddAddressFragment";

    private LoadingController loadingController;
    /**
     * Component supplying the homescreen API (last location, cache, location stream, permission
     * callbacks) and the region settings used for the autocomplete country.
     */
    private final AppComponent locationService = Application.getComponent();
    private ClearableAutoCompleteTextView addressField;
    private GoogleMap map;
    private Marker marker;

    /**
     * Current usable selection; null means nothing valid is chosen, which keeps the proceed button
     * disabled. It is written to the saved-state bundle.
     */
    private Address address;
    /**
     * Address handed in by the activity; when non-null, submitAddress keeps its text and combines
     * it with the newly chosen address.
     */
    private Address initialAddress;
    private List<DeliveryZone> deliveryZones;
    private String regionCode;
    private Button bottomButton;
    private TextWatcher addressWatcher;
    /**
     * Localized country name resolved in onActivityCreated; a map tap that geocodes to a bad
     * address gets this written into its country.
     */
    private String fallbackAddress;
    private PlaceAutocompleteAdapter placesAdapter;
    /**
     * One-shot flag: only the first camera move schedules the delayed cache clear.
     */
    private boolean mapReady;
    /**
     * Guard so polygons and listeners are installed only once per fragment instance.
     */
    private boolean mapSetUp;

    public static Fragment newInstance() {
        Fragment f = new AddAddressFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_add_address);
        f.setArguments(args);
        return f;
    }

    /**
     * Moves the cursor to the end of the primary text, then fetches full details for the tapped
     * prediction with a fresh session token, so each fetch closes one autocomplete session. The
     * widget replaces the text before this runs, which fires the watcher and clears address; the
     * fetched place then sets it again, moves marker and camera, and re-evaluates the button.
     * Results that arrive after the view is gone are dropped.
     */
    private void onPredictionSelected(int position) {
        addressField.setSelection(placesAdapter.getPrimaryTextLength());
        AutocompletePrediction item = placesAdapter.getItem(position);
        final AutocompleteSessionToken newSession = placesAdapter.renewSessionToken();
        if (item != null) {
            PlacesHelper.fetchAddress(item.getPlaceId(), newSession).subscribe(fetchedAddress -> {
                if (!hasView()) {
                    return;
                }
                address = fetchedAddress;
                placeMarker(address.toLatLng());
                moveCamera(address.toLatLng());
                updateProceedButton();
            }, error -> {
                if (!hasView()) {
                    return;
                }

                setDialog(ApiHelper.showErrorDialogForFragment(error, AddAddressFragment.this));
                AppLogger.error(LOG_TAG, error.getLocalizedMessage());
            });
        } else {
            AppLogger.error(LOG_TAG, "clicked item is null");
        }
    }

    /**
     * Used as the observer of the live location stream, so it checks the view because the first
     * location can arrive after the view is destroyed.
     */
    private void moveToLocation(PosLocation location) {
        if (getView() == null) {
            return;
        }
        moveCamera(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Null points are ignored. The move waits for the map-loaded callback, and each call replaces
     * the previous callback, so only the latest camera request is applied. Exceptions from the map
     * are logged rather than thrown.
     */
    private void moveCamera(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL);
        map.setOnMapLoadedCallback(() -> {
            try {
                map.moveCamera(cameraUpdate);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        });
    }

    /**
     * Includes every vertex so the camera frames all zones; for example two four-point polygons
     * give eight included points. The 70 px padding keeps the zone edges off the screen border. A
     * bounds update needs a laid-out map, which is why it runs in the loaded callback.
     */
    private void fitBounds(List<LatLng> latLngs) {
        if (latLngs == null || latLngs.isEmpty()) {
            return;
        }
        final LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
        for (LatLng latLng : latLngs) {
            latLngBounds.include(latLng);
        }
        final LatLngBounds bounds = latLngBounds.build();
        map.setOnMapLoadedCallback(() -> {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 70);
            map.animateCamera(cameraUpdate);
        });
    }

    /**
     * Refuses with a toast when no complete address is chosen. With an initial address, the result
     * keeps that address's text and takes the rest from the current choice; otherwise the current
     * choice is passed on unchanged.
     */
    private void submitAddress() {
        if (getView() == null || getActivity() == null) {
            return;
        }
        if (address == null || !address.isComplete()) {
            ToastUtils.showLongToastText(getContext(), getString(R.string.didnt_provide_address));
            return;
        }
        Address result = initialAddress == null
                ? address
                : new Address(initialAddress.getText(), address);

        getAddressActivity().showAddress(result);
    }

    /**
     * Nulling the field makes the next placeMarker add a new marker instead of moving a removed
     * one.
     */
    private void removeMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /**
     * Either fine or coarse permission is enough; without one the my-location layer is left off,
     * since the map requires a granted permission for it.
     */
    private void enableMyLocation(GoogleMap map) {
        if (map == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") ==
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION") ==
                PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);

            map.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    private void setupMap() {
        if (map == null) {
            AppLogger.debug(LOG_TAG, "skip setupMap: map is null");
            return;
        }
        // setupMap is called both from onViewCreated and from onMapReady; whichever
        // runs second with a non-null map lands here.
        if (mapSetUp) {
            // A repeated call still clears the homescreen cache before leaving.
            locationService.getHomescreenApi().clearCache();
            AppLogger.debug(LOG_TAG, "skip setupMap due map already setup");
            return;
        }
        // Set before any listener is attached, so a second call from onViewCreated or onMapReady returns
        // early instead of drawing every zone polygon twice.
        mapSetUp = true;
        // Clears any marker from an earlier map instance so placeMarker starts fresh.
        removeMarker();
        // uiSettings
        map.getUiSettings().setZoomControlsEnabled(true);
        enableMyLocation(map);

        // On the first camera move of any reason, waits 100 ms and clears the homescreen cache if
        // the view still exists; later moves do nothing.
        map.setOnCameraMoveStartedListener(reason -> {
            if (!(mapReady)) {
                mapReady = true;
                Application.mainHandler.postDelayed(() -> {
                    if (!hasView()) {
                        return;
                    }
                    locationService.getHomescreenApi().clearCache();
                }, 100);
            }
        });

        // Collects every polygon vertex for fitBounds; it stays null when there are no zones and
        // is empty when no zone has polygons.
        List<LatLng> bounds = null;

        if (deliveryZones != null && !deliveryZones.isEmpty()) {
            bounds = new ArrayList<>();
            for (int i = 0; i < deliveryZones.size(); i++) {
                DeliveryZone zone = deliveryZones.get(i);
                List<List<LatLng>> polygons = zone.getCastedPolygons();
                if (polygons == null || polygons.isEmpty()) {
                    // Zones without polygons are not drawn and do not affect the bounds.
                    continue;
                }
                for (List<LatLng> polygon : polygons) {
                    bounds.addAll(polygon);

                    final PolygonOptions polygonOptions = new PolygonOptions();
                    polygonOptions.addAll(polygon);
                    // Fill and stroke share the zone colour, so each zone reads as one solid area.
                    polygonOptions.fillColor(zone.getColor());
                    polygonOptions.strokeColor(zone.getColor());
                    map.addPolygon(polygonOptions);
                }
            }
        }

        // set up Listeners
        map.setOnMapClickListener(point -> {
            // A tap first drops the old choice: the watcher is detached so clearing the text does
            // not fire it, the hint shows a loading message, address becomes null, the marker
            // jumps to the tap and the button is disabled until geocoding answers.
            addressField.removeTextChangedListener(addressWatcher);
            addressField.setHint(R.string.geocoder_loading_hint);
            addressField.setText("");
            address = null;
            placeMarker(point);
            updateProceedButton();

            // On success the result becomes address; a bad address gets the fallback country and a
            // warning hint. The text is set without filtering so no dropdown opens, and the
            // watcher is re-attached only afterwards so this text does not clear the result. On
            // error address stays null and only the hint and watcher are restored.
            GeocoderHelper.reverseGeocode(point.latitude, point.longitude).subscribe(result -> {
                this.address = result;

                if (result.isBadAddress()) {
                    address.country = fallbackAddress;
                    addressField.setHint(R.string.address_label_selectedBadAddress);
                } else {
                    addressField.setHint(R.string.address_label);
                }

                addressField.removeTextChangedListener(addressWatcher);
                addressField.setText(result.fullAddress, false);
                addressField.addTextChangedListener(addressWatcher);

                updateProceedButton();
            }, throwable -> {
                AppLogger.error(LOG_TAG, "getNoErrorAddressModel returned error");
                addressField.setHint(R.string.address_label);
                addressField.removeTextChangedListener(addressWatcher);
                addressField.addTextChangedListener(addressWatcher);
            });
        });

        // getInfoWindow returns null so the map keeps its default frame and asks getInfoContents
        // for the body.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() { // setInfoWindowAdapter
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                TextView infoWindow = null;

                // Shows the zone name only when the marker lies in a named zone that is not the
                // world zone; otherwise it returns null.
                DeliveryZone zone = DeliveryZone.findZoneContaining(marker.getPosition(), deliveryZones);
                String zoneName = zone != null && !zone.isWorldZone() ? zone.name : null;

                if (!TextUtils.isEmpty(zoneName)) {
                    infoWindow = new TextView(AddAddressFragment.this.getContext());
                    infoWindow.setTextColor(getResources().getColor(R.color.text_black));
                    infoWindow.setText(zoneName);
                }

                return infoWindow;

            }
        });
        // select first point(GPS/menu center/first zone)
        final PosLocation myLocation = locationService.getHomescreenApi().getLastLocation();
        // Picks the first view in order: restored or initial address with marker, last known
        // location, all zones, or a live location. For example, a fresh screen with no saved
        // address but a known last location centres there without placing a marker.
        if (address != null) {
            // restored state
            final LatLng latLng = address.toLatLng();
            placeMarker(latLng);
            moveCamera(latLng);
            updateProceedButton();
        } else if (myLocation != null) {
            moveToLocation(myLocation);
            updateProceedButton();
        } else if (bounds != null && !bounds.isEmpty()) {
            fitBounds(bounds);
            if (address != null) {
                placeMarker(address.toLatLng());
            }
            updateProceedButton();
        } else {
            // With nothing to show, clears the cache and waits for the first non-null location
            // update, then centres on it on the main thread.
            locationService.getHomescreenApi().clearCache();
            transform(
                    locationService.getHomescreenApi().observeLocation(getActivity())
                            .filter(location -> location != null)
                            .take(1) // take first that is not null
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::moveToLocation, AppLogger::logException)
            );
        }
    }

    /**
     * Three outcomes: no complete address shows the select-building text; a complete address
     * outside every zone shows the zone error; a complete address inside a zone, or any complete
     * address when no zones exist, enables the button with the proceed text or its bad-address
     * variant. The activity's submit action mirrors the button and is set to null whenever the
     * button is disabled.
     */
    private void updateProceedButton() {
        if (getView() == null || getActivity() == null) {
            return;
        }
        boolean enabled = false;
        int stringId = R.string.proceed;

        if (address != null && address.isComplete()) {
            if (deliveryZones == null || deliveryZones.isEmpty() || DeliveryZone.findZoneContaining(address.toLatLng(), deliveryZones) != null) {
                stringId = address.isBadAddress()
                        ? R.string.address_label_proceedBadAddress
                        : R.string.proceed;
                enabled = true;
            } else {
                stringId = R.string.delivery_zone_error;
            }
        } else {
            stringId = R.string.address_title_selectBuilding;
        }

        getAddressActivity().setSubmitAction(enabled ? this::submitAddress : null);
        bottomButton.setText(stringId);
        bottomButton.setEnabled(enabled);
    }

    /**
     * Reuses one marker by moving it, so repeated taps never stack markers.
     */
    private void placeMarker(LatLng point) {
        if (point == null) {
            return;
        }
        if (marker != null) {
            marker.setPosition(point);
        } else {
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(point);
            marker = map.addMarker(markerOptions);
        }
    }

    @Override
    protected void onViewReady(@NonNull View rootView) {
        addressField = findView(R.id.profile_fullAddress);
        bottomButton = findView(R.id.profile_bottomButton);
        bottomButton.setOnClickListener(v -> submitAddress());
    }

    /**
     * Any edit invalidates the chosen address, removes its marker and refreshes the button; code
     * that sets the text itself detaches this watcher first.
     */
    private class AddressTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            address = null;
            removeMarker();
            updateProceedButton();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = requireContext();
        placesAdapter = new PlaceAutocompleteAdapter(context, PlacesHelper.createPlacesClient());
        placesAdapter.country = locationService.getRegionSettings().getCountryCode();

        addressField.setAdapter(placesAdapter);


        if (regionCode != null) {
            ThemeAttributes.loadCountries(context).map(list -> {
                String iso3Language = Locale.getDefault().getISO3Language();
                for (AddressSuggestion suggestion : list) {
                    if (!regionCode.equals(suggestion.code)) {
                        continue;
                    }
                    String temp = suggestion.localizedNames.get(iso3Language);
                    if (TextUtils.isEmpty(temp)) {
                        temp = suggestion.name;
                    }
                    return temp;
                }
                return null;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> fallbackAddress = result, throwable -> {
                AppLogger.logException(throwable);
                fallbackAddress = null;
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initialAddress = getAddressActivity().getAddress();
        DeliveryInfo params = getAddressActivity().getNewAddressParams();

        if (params != null) {
            deliveryZones = params.deliveryZones;
            regionCode = params.countryCode;
        }
        address = initialAddress;

        if (savedInstanceState != null) {
            address = savedInstanceState.getParcelable(SAVED_STATE_ADDRESS);
            AppLogger.verbose(LOG_TAG, "addressModel in saved state is " + address);
        }
        addressWatcher = new AddressTextWatcher();
    }

    @Override
    public void onPause() {
        super.onPause();
        addressField.removeTextChangedListener(addressWatcher);
        dismissInput();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationService.getHomescreenApi().resumeActivityLocation(getActivity());
            enableMyLocation(map);
        } else {
            // Permission was denied.
            locationService.getHomescreenApi().onPermissionDenied();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addressField.addTextChangedListener(addressWatcher);
    }

    /**
     * Bundle key shared by onCreate and onSaveInstanceState.
     */
    private static final String SAVED_STATE_ADDRESS = "SAVED_STATE_ADDRESS";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.verbose(LOG_TAG, "onSaveInstanceState addressModel is " + address);
        outState.putParcelable(SAVED_STATE_ADDRESS, address);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Application.getInstance().getApi().checkPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .subscribe(
                        granted -> enableMyLocation(map),
                        AppLogger::logException
                );

        Analytics.logScreen("mirotra.customer.common.address.map");

        loadingController = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.addressFields))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        loadingController.show();
        updateProceedButton();

        addressField.setSaveEnabled(false); // disable TextView saving
        // Shows the restored address without filtering, so no suggestion dropdown pops up on
        // entry.
        addressField.setText(address != null ? address.fullAddress : null, false);

        addressField.setOnItemClickListener((parent, view1, position, id) -> onPredictionSelected(position));
        // With the suggestion list open, Done commits the first suggestion, which runs the same
        // item-click path as tapping it; otherwise the default editor action runs.
        addressField.setOnEditorActionListener((v, actionId, event) -> {
            // if DONE
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // if popup
                if (addressField.isPopupShowing()) {
                    addressField.setListSelection(0); // select first
                    addressField.onCommitCompletion(new CompletionInfo(0, 0, null)); // commit
                    dismissInput();
                    return true;
                }
            }
            return false;
        });
        dismissInput();

        // A new map fragment is put in the container each time the view is created, and the commit
        // tolerates state loss so it does not throw after state is saved.
        final SupportMapFragment mapFragment = new SupportMapFragment();
        final FragmentTransaction itrans = getChildFragmentManager().beginTransaction();
        itrans.replace(R.id.mapContainer, mapFragment, null);
        itrans.commitAllowingStateLoss();

        // The map arrives asynchronously through onMapReady; the setupMap call right after returns early
        // while map is still null.
        mapFragment.getMapAsync(this);

        setupMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        setupMap();
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Casts the host; calls fail if the fragment is attached to any other activity.
     */
    private AddAddressActivity getAddressActivity() {
        return ((AddAddressActivity) getActivity());
    }

}
