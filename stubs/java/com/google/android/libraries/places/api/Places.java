// Stand-in for the Google Places SDK here: the SDK is not served, so this answers from a small built-in place list.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Places {

    private static final int MAX_PREDICTIONS = 5;

    private static final List<Entry> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Entry("ru-msk-tverskaya-7", "7", "Tverskaya St", "Moscow", "Moscow", "125009", "Russia", "RU", 55.7582, 37.6106),
            new Entry("ru-msk-arbat-10", "10", "Arbat St", "Moscow", "Moscow", "119002", "Russia", "RU", 55.7510, 37.5960),
            new Entry("ru-msk-novy-arbat-21", "21", "Novy Arbat Ave", "Moscow", "Moscow", "121099", "Russia", "RU", 55.7527, 37.5878),
            new Entry("ru-spb-nevsky-28", "28", "Nevsky Prospekt", "Saint Petersburg", "Saint Petersburg", "191186", "Russia", "RU", 59.9357, 30.3260),
            new Entry("ru-msk", null, null, "Moscow", "Moscow", null, "Russia", "RU", 55.7558, 37.6173),
            new Entry("gb-lon-baker-221", "221", "Baker St", "London", "England", "NW1 6XE", "United Kingdom", "GB", 51.5238, -0.1586),
            new Entry("gb-lon-oxford-100", "100", "Oxford St", "London", "England", "W1D 1LL", "United Kingdom", "GB", 51.5166, -0.1340),
            new Entry("us-nyc-broadway-1585", "1585", "Broadway", "New York", "New York", "10036", "United States", "US", 40.7614, -73.9849),
            new Entry("au-syd-george-200", "200", "George St", "Sydney", "New South Wales", "2000", "Australia", "AU", -33.8636, 151.2078)));

    private static volatile String apiKey;

    private Places() {
    }

    /**
     * The key only marks that initialization happened and is never checked or sent, whereas the
     * SDK uses it to authorize its requests.
     */
    public static void initialize(Context context, String key) {
        apiKey = key != null ? key : "";
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new LocalPlacesClient();
    }

    private static final class LocalPlacesClient implements PlacesClient {

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            for (Entry entry : PLACES) {
                if (entry.id.equals(request.getPlaceId())) {
                    List<Place.Field> fields = request.getPlaceFields();
                    Place place = new Place(entry.id,
                            fields.contains(Place.Field.ADDRESS) ? entry.formattedAddress() : null,
                            fields.contains(Place.Field.LAT_LNG) ? new LatLng(entry.latitude, entry.longitude) : null,
                            fields.contains(Place.Field.ADDRESS_COMPONENTS) ? entry.components() : null);
                    return Tasks.forResult(new FetchPlaceResponse(place));
                }
            }
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id " + request.getPlaceId())));
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() != null ? request.getQuery().trim().toLowerCase(Locale.ROOT) : "";
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (query.isEmpty()) {
                return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
            }
            String[] words = query.split("[\\s,]+");
            for (Entry entry : PLACES) {
                if (predictions.size() >= MAX_PREDICTIONS) {
                    break;
                }
                if (request.getCountry() != null && !request.getCountry().isEmpty()
                        && !request.getCountry().equalsIgnoreCase(entry.countryCode)) {
                    continue;
                }
                if (request.getTypeFilter() == TypeFilter.ADDRESS && entry.route == null) {
                    continue;
                }
                // A place matches only if every query word is a substring of its formatted
                // address, and the first five matches in list order are kept, with no ranking. For
                // example, "arbat moscow" matches the Arbat St and Novy Arbat Ave entries but not
                // Tverskaya or the Moscow city entry.
                String text = entry.formattedAddress().toLowerCase(Locale.ROOT);
                boolean matches = true;
                for (String word : words) {
                    if (!text.contains(word)) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    predictions.add(new AutocompletePrediction(entry.id, entry.primaryText(), entry.secondaryText(), words));
                }
            }
            return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
        }
    }

    private static final class Entry {
        final String id;
        final String streetNumber;
        final String route;
        final String locality;
        final String adminArea;
        final String postalCode;
        final String country;
        final String countryCode;
        final double latitude;
        final double longitude;

        Entry(String id, String streetNumber, String route, String locality, String adminArea, String postalCode,
              String country, String countryCode, double latitude, double longitude) {
            this.id = id;
            this.streetNumber = streetNumber;
            this.route = route;
            this.locality = locality;
            this.adminArea = adminArea;
            this.postalCode = postalCode;
            this.country = country;
            this.countryCode = countryCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        String primaryText() {
            return route != null ? route + ", " + streetNumber : locality;
        }

        String secondaryText() {
            return route != null ? locality + ", " + country : country;
        }

        String formattedAddress() {
            if (route == null) {
                return locality + ", " + country;
            }
            return route + ", " + streetNumber + ", " + locality + ", " + postalCode + ", " + country;
        }

        AddressComponents components() {
            List<AddressComponent> list = new ArrayList<>();
            if (streetNumber != null) {
                list.add(new AddressComponent(streetNumber, Collections.singletonList("street_number")));
            }
            if (route != null) {
                list.add(new AddressComponent(route, Collections.singletonList("route")));
            }
            list.add(new AddressComponent(locality, Arrays.asList("locality", "political")));
            list.add(new AddressComponent(adminArea, Arrays.asList("administrative_area_level_1", "political")));
            list.add(new AddressComponent(country, Arrays.asList("country", "political")));
            if (postalCode != null) {
                list.add(new AddressComponent(postalCode, Collections.singletonList("postal_code")));
            }
            return new AddressComponents(list);
        }
    }
}
