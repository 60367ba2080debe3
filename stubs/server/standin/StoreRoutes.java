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
    }

    /** The seeded store of the id, or STORE_NOT_FOUND. */
    JsonObject store(String id) throws StandInServer.ApiException {
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(String.valueOf(id))) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiException("STORE_NOT_FOUND", "No store " + id);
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
                String storeId = StandInServer.string(store(id.isJsonNull() ? null : id.getAsString()), "id");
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
            JsonObject store = StandInServer.withOpenHours(store(id.getAsString()));
            store.addProperty("isFavorite", true);
            stores.add(store);
        }
        return s.page(stores, new JsonObject());
    }

    /** The store's reviews, newest first unless the query sorts "Created" ascending, paged by skip/take. */
    private JsonElement reviews(StandInServer.Call call) throws StandInServer.ApiException {
        String storeId = StandInServer.string(store(call.query.get("storeId")), "id");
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
}
