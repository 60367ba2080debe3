/*
 * Connects an address entry field to Google Places autocomplete and turns a picked suggestion into
 * the app's Address model. The constructor wires the field's listeners and adapter. A click, or
 * the Done key, leads to onSuggestionClicked, which fetches place details through fetchAddress,
 * stores the result and passes it to the host. fetchPlace bridges the Places Task API into an rx
 * Single. The host supplies the error handler, keyboard dismissal and the transform that takes the
 * subscription.
 */
package app.common.util;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.Address;
import app.rx.util.SubscriptionTransformer;
import app.ui.address.PlaceAutocompleteAdapter;
import app.ui.base.BaseActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.location.network.model.AddressComponentType;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.views.ClearableAutoCompleteTextView;

import rx.Single;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PlacesHelper {
    private static final String TAG = "GooglePlacesHelper";
    private final PlacesHost host;
    private final PlaceAutocompleteAdapter adapter;
    private final ClearableAutoCompleteTextView input;
    private Address selectedPlace;

    public PlacesHelper(PlacesHost host, ClearableAutoCompleteTextView input) {
        this.host = host;
        this.input = input;
        // Saving view state is turned off so the field is not refilled from saved text; the false
        // argument below clears it without running the filter, so no suggestion query starts.
        input.setSaveEnabled(false);
        input.setText(null, false);
        input.setOnItemClickListener((adapterView, view, i, id) -> onSuggestionClicked(i));
        input.setOnEditorActionListener((textView, i, keyEvent) -> {
            // When the suggestion list is open, Done selects the first row and commits it through
            // the same completion path a tap uses, then hides the keyboard; returning true
            // consumes the action.
            if (i == EditorInfo.IME_ACTION_DONE && input.isPopupShowing()) {
                input.setListSelection(0);
                input.onCommitCompletion(new CompletionInfo(0, 0, null));
                host.dismissInput();
                return true;
            }
            // Otherwise the action is left to default handling.
            return false;
        });
        adapter = new PlaceAutocompleteAdapter(host.getErrorHandler(), createPlacesClient());
        // Suggestions are limited by the region's country code before the adapter is attached.
        adapter.country = Application.getComponent().getRegionSettings().getCountryCode();
        input.setAdapter(adapter);
    }

    public static Single<Place> fetchPlace(String placeId, List<Place.Field> fields, AutocompleteSessionToken sessionToken) {
        final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, fields)
                .setSessionToken(sessionToken)
                .build();

        // Wraps the Places Task so success and failure flow into Single. Each fetch creates a new
        // client.
        return toLiveTask(
                createPlacesClient()
                        .fetchPlace(request))
                .map(FetchPlaceResponse::getPlace)
                .doOnSuccess(place -> AppLogger.info(TAG, "fetched place " + place));
    }

    /**
     * Asks only for the address, coordinates and components, and builds a new Address with a
     * random UUID id; fields stay unset when the place lacks components or coordinates.
     */
    public static Single<Address> fetchAddress(@NonNull String placeId, AutocompleteSessionToken sessionToken) {
        return fetchPlace(placeId,
                Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS),
                sessionToken
        )
                .map(r -> {
                    Address address = new Address(UUID.randomUUID()
                            .toString());
                    address.fullAddress = r.getAddress();
                    //process address components
                    @Nullable AddressComponents addressComponents = r.getAddressComponents();
                    if (addressComponents != null) {
                        List<AddressComponent> components = addressComponents.asList();
                        // Each field takes the name of the first component whose types include the
                        // given type; a missing one gives null.
                        address.country = findAddressComponent(components, AddressComponentType.COUNTRY);
                        address.state = findAddressComponent(components, AddressComponentType.ADMINISTRATIVE_AREA_1);
                        address.city = findAddressComponent(components, AddressComponentType.LOCALITY);
                        address.postalCode = findAddressComponent(components, AddressComponentType.POSTAL_CODE);
                        address.street = findAddressComponent(components, AddressComponentType.ROUTE);
                        address.houseNumber = findAddressComponent(components, AddressComponentType.STREET_NUMBER);
                    }
                    final LatLng latLng = r.getLatLng();
                    if (latLng != null) {
                        address.latitude = latLng.latitude;
                        address.longitude = latLng.longitude;
                    }
                    return address;
                });
    }

    private static String findAddressComponent(List<AddressComponent> components, AddressComponentType type) {
        if (components != null && type != null) {
            for (AddressComponent component : components) {
                if (component.getTypes()
                        .contains(type.value)) {
                    return component.getName();
                }
            }
        }
        return null;
    }

    public static PlacesClient createPlacesClient() {
        Application app = Application.getInstance();
        // Places is initialized with the app's API key on every call before the client is created.
        Places.initialize(app, app.getGoogleApiKey());
        return Places.createClient(app);
    }

    private void onSuggestionClicked(int position) {
        // Moves the cursor to the end of the suggestion's primary text.
        input.setSelection(adapter.getPrimaryTextLength());
        AutocompletePrediction clicked = adapter.getItem(position);
        // The token from renewSessionToken is passed to the details fetch, tying that request to
        // the autocomplete session.
        AutocompleteSessionToken sessionToken = adapter.renewSessionToken();

        if (clicked != null) {
            // The subscription is handed to host.transform; on success the address is stored and
            // reported, on failure an error dialog is shown and the message logged.
            host.transform(fetchAddress(clicked.getPlaceId(), sessionToken)
                    .subscribe(p -> {
                        selectedPlace = p;
                        host.onPlaceSelected(p);
                    },
                    e -> {
                        host.getErrorHandler()
                                .showDialog(ApiHelper.showErrorDialog(e, host.getErrorHandler()));
                        AppLogger.error(TAG, e.getLocalizedMessage());
                    }));
        }
        else {
            AppLogger.error(TAG, "clicked item is null");
        }
    }

    private static <TResult> Single<TResult> toLiveTask(Task<TResult> task) {
        // Both listeners feed one emitter, so the Single ends with the task's result or its
        // exception.
        return Single.create(discreteEmitter -> {
            task.addOnSuccessListener(discreteEmitter::onSuccess);
            task.addOnFailureListener(discreteEmitter::onError);
        });
    }

    public void displayPlace(Address address) {
        // The stored place is replaced even with null, while the text changes only when there is a
        // full address to show.
        selectedPlace = address;
        if (address != null && address.fullAddress != null) {
            input.setText(address.fullAddress);
        }
    }

    /**
     * Implemented by the screen that uses the helper: it receives the chosen address, provides the
     * activity used for error dialogs, and hides the keyboard.
     */
    public interface PlacesHost extends SubscriptionTransformer {
        void onPlaceSelected(Address address);

        BaseActivity getErrorHandler();

        void dismissInput();
    }
}
