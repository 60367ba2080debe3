/*
 * Serves favourites, store reviews and a reverse-geocode answer from seeded JSON data, imitating
 * the store's server calls and Google's Geocoding API.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The store calls beside the core's: favourites, reviews and reverse geocoding over the seed's places. */
final class StoreRoutes {
    private final StandInServer s;

    StoreRoutes(StandInServer s) {
        this.s = s;
        s.routes.put("POST stores/addtofavorite", call -> favorites(call, true));
        s.routes.put("POST stores/removefromfavorite", call -> favorites(call, false));
        s.routes.put("POST stores/getreviews", this::reviews);
        s.routes.put("POST maps/api/geocode/json", this::reverseGeocode);
    }

    /** Adds or removes the stores of {storeIds} in the account's favourites; answers the favourites as a page. */
    private JsonElement favorites(StandInServer.Call call, boolean add) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        JsonArray favorites = account.getAsJsonArray("favoriteStores");
        if (favorites == null) {
            favorites = new JsonArray();
            account.add("favoriteStores", favorites);
        }
        JsonArray ids = call.body().getAsJsonArray("storeIds");
        if (ids == null || ids.size() == 0) {
            throw new StandInServer.ApiException("INVALID_PARAMETERS", "No store ids");
        }
        synchronized (account) {
            for (JsonElement id : ids) {
                String storeId = StandInServer.string(s.seededStore(id.isJsonNull() ? null : id.getAsString()), "id");
                boolean present = StandInServer.contains(favorites, storeId);
                if (add && !present) {
                    favorites.add(storeId);
                } else if (!add && present) {
                    for (int i = favorites.size() - 1; i >= 0; i--) {
                        if (favorites.get(i).getAsString().equals(storeId)) {
                            favorites.remove(i);
                        }
                    }
                }
            }
        }
        List<JsonObject> stores = new ArrayList<>();
        for (JsonElement id : favorites) {
            JsonObject store = StandInServer.withOpenHours(s.seededStore(id.getAsString()));
            store.addProperty("isFavorite", true);
            stores.add(store);
        }
        return s.page(stores, new JsonObject());
    }

    /** The store's reviews, newest first unless the query sorts "Created" ascending, paged by skip/take. */
    private JsonElement reviews(StandInServer.Call call) throws StandInServer.ApiException {
        String storeId = StandInServer.string(s.seededStore(call.query.get("storeId")), "id");
        List<JsonObject> reviews = new ArrayList<>();
        JsonArray seeded = s.data.getAsJsonArray("reviews");
        for (JsonElement e : seeded == null ? new JsonArray() : seeded) {
            if (storeId.equals(StandInServer.string(e.getAsJsonObject(), "storeId"))) {
                reviews.add(e.getAsJsonObject());
            }
        }
        Comparator<JsonObject> byCreated = Comparator.comparing(review -> StandInServer.string(review, "created"));
        JsonArray sort = call.body().getAsJsonArray("sortFilters");
        boolean ascending = sort != null && sort.size() > 0 && !sort.get(0).getAsJsonObject().get("descending").getAsBoolean();
        reviews.sort(ascending ? byCreated : byCreated.reversed());
        return s.page(reviews, call.body());
    }

    /** Google's reverse geocoder over the seed's places: the nearest within 1 km of latlng, as Google answers it. */
    private JsonElement reverseGeocode(StandInServer.Call call) {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        answer.add("results", results);
        String key = call.query.get("key");
        String[] latlng = String.valueOf(call.query.get("latlng")).split(",");
        // Any non-empty key is accepted here, whereas Google answers REQUEST_DENIED for a key it
        // does not recognise.
        if (key == null || key.isEmpty()) {
            answer.addProperty("status", "REQUEST_DENIED");
            return answer;
        }
        if (latlng.length != 2) {
            answer.addProperty("status", "INVALID_REQUEST");
            return answer;
        }
        // Coordinates that are not numbers throw here instead of giving a status, whereas Google
        // answers a malformed latlng with INVALID_REQUEST.
        double lat = Double.parseDouble(latlng[0]);
        double lng = Double.parseDouble(latlng[1]);
        JsonObject nearest = null;
        // Only the nearest seeded place within 1000 m is returned, so there is at most one result;
        // Google usually returns several results for a point, from street address up to country.
        double best = 1000;
        for (JsonElement e : s.data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            double d = StandInServer.distanceMeters(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        answer.addProperty("status", nearest == null ? "ZERO_RESULTS" : "OK");
        if (nearest != null) {
            // The result carries only formatted_address, address_components and geometry.location,
            // without the place_id and types fields that Google's results include.
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", StandInServer.string(nearest, "route") + " " + StandInServer.string(nearest, "streetNumber") + ", "
                    + StandInServer.string(nearest, "locality") + ", " + StandInServer.string(nearest, "country") + ", " + StandInServer.string(nearest, "postalCode"));
            JsonArray components = new JsonArray();
            components.add(component(nearest, "streetNumber", "street_number"));
            components.add(component(nearest, "route", "route"));
            components.add(component(nearest, "locality", "locality"));
            components.add(component(nearest, "area", "administrative_area_level_1"));
            components.add(component(nearest, "country", "country"));
            components.add(component(nearest, "postalCode", "postal_code"));
            result.add("address_components", components);
            JsonObject location = new JsonObject();
            location.add("lat", nearest.get("lat"));
            location.add("lng", nearest.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            result.add("geometry", geometry);
            results.add(result);
        }
        return answer;
    }

    private static JsonObject component(JsonObject place, String field, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", StandInServer.string(place, field));
        component.addProperty("short_name", "country".equals(type) ? StandInServer.string(place, "countryCode") : StandInServer.string(place, field));
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        return component;
    }
}
