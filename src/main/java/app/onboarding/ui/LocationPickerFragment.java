/*
 * Lets the user pick a location on a map or through address autocomplete, and returns it to the
 * host activity as Gson JSON in "extra_chosen_location" with RESULT_OK. A tap on the map places
 * the marker and fills the address by reverse geocoding; a chosen prediction fetches the place,
 * places the marker and moves the camera; an "extra_default_location" intent extra gives the start
 * marker. The marker and pickedLocation are shared state that AddressTextWatcher clears when the
 * user edits the text, unless the text is being written by code or the last geocode failed.
 * confirmLocation needs both a marker and a resolved address before it stores the location in the
 * address history and finishes the activity.
 */
package app.onboarding.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.DrawableHelper;
import app.common.util.PlacesHelper;
import app.common.util.ToastUtils;
import app.location.GeocodingHelper;
import app.location.HomeScreenRepository;
import app.ui.address.PlaceAutocompleteAdapter;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LocationPickerFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG = "LocationPickerFragment";

    /**
     * Null until onMapReady runs; onPredictionSelected and placeMarker skip their map work while
     * it is null.
     */
    private GoogleMap googleMap;
    private Marker marker;
    /**
     * Rebuilt on each marker placement and cleared with the marker; addressDescription stays null
     * until an address is known.
     */
    private PosLocation pickedLocation;

    private AutoCompleteTextView addressSearch;
    private ImageView confirmButton;
    private TextWatcher addressWatcher;
    /**
     * Set when the last reverse geocode failed; while true, typing no longer removes the marker.
     */
    private boolean geocodeFailed;
    private PlaceAutocompleteAdapter autocompleteAdapter;

    /**
     * True only while the geocode result is written into the search box, so removeMarker keeps the
     * marker during that change.
     */
    private boolean updatingText;
    private PosLocation defaultLocation;

    /**
     * Holds the current-location subscription and is unsubscribed in onDestroyView.
     */
    private CompositeSubscription disposables2;

    /**
     * The latest reverse-geocode request; a new map tap unsubscribes the previous one so an older
     * result cannot overwrite a newer marker.
     */
    private Subscription geocodeSubscription;

    private HomeScreenRepository locationService;

    private SupportMapFragment mapFragment;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private void moveCamera(LatLng latLng) {
        // Animates to the point at zoom level 13, the same zoom used for the default location.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 13);
        googleMap.animateCamera(update);
    }

    private void moveCameraToMarker() {
        if (marker != null) {
            LatLng markerCoords = marker.getPosition();
            moveCamera(markerCoords);
        }
    }

    public static BaseFragment newInstance() {
        LocationPickerFragment f = new LocationPickerFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.locationpicker_f);
        f.setArguments(args);
        return f;
    }

    private void onPredictionSelected(int position) {
        if (googleMap == null) {
            return;
        }

        // Places the cursor at the end of the primary text length reported by the adapter.
        addressSearch.setSelection(autocompleteAdapter.getPrimaryTextLength());

        AutocompletePrediction item = autocompleteAdapter.getItem(position);
        // The token returned by renewSessionToken goes with the place fetch, and the adapter's
        // session is renewed for the next search.
        final AutocompleteSessionToken token = autocompleteAdapter.renewSessionToken();

        if (item != null) {
            final List<Place.Field> placeFields =
                    Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG);

            // Only ADDRESS and LAT_LNG are requested; on success the marker takes the place's
            // address, so confirmLocation can accept it at once.
            PlacesHelper.fetchPlace(item.getPlaceId(), placeFields, token)
                    .subscribe(
                            place -> {
                                placeMarker(place.getLatLng(), place.getAddress());
                                moveCameraToMarker();
                            },
                            throwable -> {
                                setDialog(ApiHelper.showErrorDialogForFragment(throwable, this));
                                AppLogger.logException(throwable);
                            });
        } else {
            AppLogger.error(LocationPickerFragment.class, "clicked item is null");
        }
    }

    private void onCurrentLocationReceived(PosLocation pos) {
        // The location arrives asynchronously, so the camera is only moved while the view still
        // exists.
        if (getView() == null) {
            return;
        }

        moveCamera(new LatLng(pos.getLatitude(), pos.getLongitude()));
    }

    private void removeMarker() {

        AppLogger.debug(TAG, "removeMarker");

        // Clearing pickedLocation here makes confirmLocation ask the user to choose a location
        // again.
        if (marker != null && !updatingText) {

            pickedLocation = null;
            marker.remove();
            marker = null;
            AppLogger.debug(TAG, "removeMarker removed");
        }
    }

    /**
     * The my-location layer is only enabled with a location permission granted; the map rejects it
     * otherwise.
     */
    private void enableMyLocation(GoogleMap map) {
        // Requires a fine or coarse location permission
        if (map != null
                && (ContextCompat.checkSelfPermission(
                                getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(
                                        getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED)) {

            map.setMyLocationEnabled(true);

            map.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    private void placeMarker(LatLng pos, String formatted) {

        // The confirm button shows once any location has been placed, even when the map is not
        // ready yet.
        if (confirmButton.getVisibility() != View.VISIBLE) {
            confirmButton.setVisibility(View.VISIBLE);
        }

        if (marker != null) {
            marker.setPosition(pos);
        } else {
            MarkerOptions options = new MarkerOptions();

            options.position(pos);

            // Without a map no marker can be added, so the method returns early and pickedLocation
            // is left unchanged.
            if (googleMap == null) {
                return;
            }

            marker = googleMap.addMarker(options);
        }

        // Coordinates come from the marker, so both the move and the add paths give the same
        // result; formatted may be null while the address is still pending.
        pickedLocation = new PosLocation(marker.getPosition().latitude, marker.getPosition().longitude);
        pickedLocation.addressDescription = formatted;
    }

    void confirmLocation() {

        // Three outcomes: no marker, marker without a resolved address, or a complete location
        // that is saved and returned.
        if (marker == null) {

            ToastUtils.showShortToast(this, R.string.please_chose_location);

        } else if (pickedLocation == null || pickedLocation.addressDescription == null) {

            ToastUtils.showShortToast(this, R.string.please_wait_until_the_address_is_determined);

        } else {

            Application.getComponent().getAddressHistory().add(pickedLocation);

            Intent intent = new Intent();
            intent.putExtra("extra_chosen_location", JsonUtils.getGson().toJson(pickedLocation));

            Activity activity = getActivity();

            // The result goes to whoever started the activity, as Gson JSON of PosLocation.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    protected void onViewReady(View view) {
        addressSearch = (AutoCompleteTextView) findView(R.id.picker_addressSearch);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the default address text is set before
        // any adapter is attached.
        autocompleteAdapter =
                new PlaceAutocompleteAdapter(getContext(), PlacesHelper.createPlacesClient());
        addressSearch.setAdapter(autocompleteAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the current-location lookup; prediction fetches and geocode requests are not part
        // of this composite.
        disposables2.unsubscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The watcher is attached only while the fragment is resumed, paired with onResume.
        addressSearch.removeTextChangedListener(addressWatcher);
        dismissInput();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        // A first result of 0 equals PERMISSION_GRANTED; the request code is not checked here.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            Application.getComponent().getHomescreenApi().resumeActivityLocation(getActivity());
            enableMyLocation(googleMap);
        } else {
            Application.getComponent().getHomescreenApi().onPermissionDenied();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addressSearch.addTextChangedListener(addressWatcher);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Analytics
        Analytics.logPageStart("mirotra.customer.common.address.map");

        disposables2 = new CompositeSubscription();

        // A malformed default location is logged, the main screen is opened, and defaultLocation
        // stays null.
        Intent intent = getActivity().getIntent();
        String locationString = intent.getStringExtra("extra_default_location");
        if (!TextUtils.isEmpty(locationString)) {
            try {
                defaultLocation = JsonUtils.getGson().fromJson(locationString, PosLocation.class);
            } catch (JsonSyntaxException e) {
                AppLogger.info(locationString);
                AppLogger.logException(e);

                ActivityLauncher.openMainClearTop(getContext());
            }
        }

        getActivity().setTitle(R.string.choose_location);
        // The confirm button is inflated and added to the activity's toolbar, which requires the
        // host to be a BaseActivity.
        confirmButton =
                (ImageView)
                        LayoutInflater.from(getContext()).inflate(R.layout.common_ui_submit_button, null);
        ((BaseActivity) getActivity()).addToolbarButton(confirmButton);
        confirmButton.setOnClickListener(v -> confirmLocation());

        confirmButton.setImageDrawable(
                DrawableHelper.tintDrawableResource(
                        R.drawable.ic_checkmark_new, R.color.icon_color_primary));

        // The map loads in a child fragment committed with state loss allowed; getMapAsync calls
        // onMapReady once the map is available.
        mapFragment = new SupportMapFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.map_container, mapFragment, null);
        transaction.commitAllowingStateLoss();
        mapFragment.getMapAsync(this);

        if (defaultLocation != null && defaultLocation.addressDescription != null) {
            addressSearch.setText(defaultLocation.addressDescription);
        }

        // Created after the default text is set and only attached in onResume, so that text does
        // not remove any marker.
        addressWatcher = new AddressTextWatcher();
        addressSearch.setOnItemClickListener(
                (adapterView, view1, position, id) -> onPredictionSelected(position));

        addressSearch.setOnEditorActionListener(
                (textView, actionId, keyEvent) -> {
                    boolean consumed = false;
                    // Done with the suggestion list open commits the first suggestion and hides
                    // the keyboard; otherwise the action is left to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (addressSearch.isPopupShowing()) {
                            addressSearch.setListSelection(0);

                            addressSearch.onCommitCompletion(new CompletionInfo(0, 0, null));

                            dismissInput();

                            consumed = true;
                        }
                    }
                    return consumed;
                });

        locationService = Application.getComponent().getHomescreenApi();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;
        map.getUiSettings().setZoomControlsEnabled(true);
        enableMyLocation(map);

        map.setOnMapClickListener(
                latLng -> {
                    // Clearing the text happens before the watcher is removed, so the old marker
                    // is dropped unless the last geocode failed; the new marker then starts
                    // without an address.
                    addressSearch.setHint(R.string.geocoder_loading_hint);
                    addressSearch.setText("");
                    addressSearch.removeTextChangedListener(addressWatcher);

                    placeMarker(latLng, null);

                    if (geocodeSubscription != null) {
                        geocodeSubscription.unsubscribe();
                    }
                    // Reverse geocoding runs on the computation scheduler and its result is
                    // delivered on the main thread, where the views are updated.
                    geocodeSubscription = GeocodingHelper.reverseGeocode(marker.getPosition().latitude, marker.getPosition().longitude)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    address -> {
                                        // the adapter is detached while the text is set from code
                                        addressSearch.setAdapter(null);
                                        addressSearch.setHint(R.string.address_label);
                                        // Guards removeMarker while the resolved address is
                                        // written into the box.
                                        updatingText = true;
                                        addressSearch.setText(address.formattedAddress);
                                        // Giving pickedLocation its address is what lets
                                        // confirmLocation accept the tapped point.
                                        pickedLocation.addressDescription = address.formattedAddress;
                                        updatingText = false;
                                        addressSearch.setAdapter(autocompleteAdapter);
                                        addressSearch.addTextChangedListener(addressWatcher);

                                        geocodeFailed = false;
                                    },
                                    throwable -> {
                                        // The box is left empty with an error hint; since
                                        // geocodeFailed is set, later typing keeps the marker, but
                                        // its address stays null.
                                        geocodeFailed = true;
                                        addressSearch.setHint(R.string.geocoder_error_hint);
                                        addressSearch.setText("");
                                        addressSearch.addTextChangedListener(addressWatcher);
                                    });
                });

        // The default location is marked without an address and the camera jumps there without
        // animation.
        if (defaultLocation != null) {
            LatLng markerCoords = new LatLng(defaultLocation.latitude, defaultLocation.longitude);

            CameraUpdate update =
                    CameraUpdateFactory.newLatLngZoom(markerCoords, 13.0f);

            placeMarker(markerCoords, null);

            map.moveCamera(update);
        } else {
            // Without a default, the first non-null current location centres the camera; no marker
            // is placed.
            disposables2.add(
                    locationService.observeLocation(getActivity())
                            .filter(location -> location != null)
                            .take(1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onCurrentLocationReceived, AppLogger::logException));
        }
    }

    /**
     * Drops the picked marker on any text change unless the last reverse geocode failed.
     */
    private class AddressTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (!geocodeFailed) {
                removeMarker();
            }
        }
    }
}
