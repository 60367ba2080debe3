/*
 * Stand-in routes for the content calls: news, promos (filtered, one, personal), the customer's
 * messages, the push token, the home screen and the vending refrigerators. Data from
 * seed-content.json: "news", "promos" (a promo with "personalFor" is personal to those customers),
 * "messages" (each with its "customerId"), "homeScreen" and "vendingDevices".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ContentRoutes {
    private final StandInServer s;

    ContentRoutes(StandInServer s) {
        this.s = s;
        s.routes.put("GET global/getnewslist", this::newsList);
        s.routes.put("GET global/getnews", this::news);
        s.routes.put("POST promo/getfiltered", this::filteredPromos);
        s.routes.put("GET promo/get", this::promo);
        s.routes.put("GET promo/getpersonal", this::personalPromos);
        s.routes.put("POST events/getfiltered", this::messages);
        s.routes.put("POST profile/setpushtoken", this::setPushToken);
    }

    /** The published news, newest first. */
    private JsonElement newsList(StandInServer.Call call) {
        List<JsonObject> news = new ArrayList<>();
        String now = StandInServer.date(System.currentTimeMillis());
        for (JsonElement e : s.data.getAsJsonArray("news")) {
            if (StandInServer.string(e.getAsJsonObject(), "publishDate").compareTo(now) <= 0) {
                news.add(e.getAsJsonObject());
            }
        }
        news.sort(Comparator.comparing((JsonObject n) -> StandInServer.string(n, "publishDate")).reversed());
        return s.page(news, new JsonObject());
    }

    private JsonElement news(StandInServer.Call call) throws StandInServer.ApiException {
        return byId(s.data.getAsJsonArray("news"), "newsId", call.query.get("newsId"), "No news ");
    }

    /** The promos running now that are not personal, filtered as stores are, by their award and their stores. */
    private JsonElement filteredPromos(StandInServer.Call call) {
        JsonObject query = call.body();
        JsonArray filters = new JsonArray();
        if (query.has("filters") && query.get("filters").isJsonArray()) {
            for (JsonElement clause : query.getAsJsonArray("filters")) {
                // Open now: a promo runs while it is valid, checked for every promo below.
                if (!"OpeningDate".equalsIgnoreCase(StandInServer.string(clause.getAsJsonObject(), "key"))) {
                    filters.add(clause);
                }
            }
        }
        List<JsonObject> promos = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("promos")) {
            JsonObject promo = e.getAsJsonObject();
            if (!promo.has("personalFor") && running(promo) && s.matches(filterView(promo), filters)) {
                promos.add(withTenant(promo));
            }
        }
        return s.page(promos, query);
    }

    /** What a promo filter looks at: its award, name and description, and the ids and service types of its stores. */
    private JsonObject filterView(JsonObject promo) {
        JsonObject view = new JsonObject();
        view.add("awardType", promo.get("awardType"));
        view.add("name", promo.get("name"));
        view.add("description", promo.get("description"));
        JsonArray ids = new JsonArray();
        JsonArray serviceTypes = new JsonArray();
        for (JsonObject store : stores(promo)) {
            ids.add(store.get("id"));
            for (JsonElement type : store.getAsJsonArray("serviceTypes")) {
                if (type.getAsJsonObject().get("isEnabled").getAsBoolean()) {
                    serviceTypes.add(type);
                }
            }
        }
        view.add("id", ids);
        view.add("serviceTypes", serviceTypes);
        return view;
    }

    private List<JsonObject> stores(JsonObject promo) {
        List<JsonObject> stores = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            for (JsonElement relevant : promo.getAsJsonArray("relevantStores")) {
                if (StandInServer.string(e.getAsJsonObject(), "id").equals(StandInServer.string(relevant.getAsJsonObject(), "id"))) {
                    stores.add(e.getAsJsonObject());
                }
            }
        }
        return stores;
    }

    static boolean running(JsonObject promo) {
        String now = StandInServer.date(System.currentTimeMillis());
        String from = StandInServer.string(promo, "validFrom");
        String to = StandInServer.string(promo, "validTo");
        return (from == null || from.compareTo(now) <= 0) && (to == null || to.compareTo(now) >= 0);
    }

    private JsonObject withTenant(JsonObject promo) {
        JsonObject copy = promo.deepCopy();
        copy.remove("personalFor");
        copy.remove("progress");
        JsonObject tenant = s.data.getAsJsonObject("tenant");
        JsonObject owner = new JsonObject();
        for (String key : new String[] {"tenantId", "name", "alias", "currency", "bitSettings"}) {
            owner.add(key, tenant.get(key));
        }
        copy.add("tenant", owner);
        return copy;
    }

    /** One promo; a personal one only for its own customers, with their progress on its set. */
    private JsonElement promo(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject promo = byId(s.data.getAsJsonArray("promos"), "couponId", call.query.get("promoId"), "No promo ");
        if (promo.has("personalFor")) {
            JsonObject account = call.requireSession().account;
            if (!StandInServer.contains(promo.getAsJsonArray("personalFor"), StandInServer.string(account, "customerId"))) {
                throw new StandInServer.ApiException("UNEXPECTED_ERROR", "No promo " + call.query.get("promoId"));
            }
            return withProgress(promo, account);
        }
        return withTenant(promo);
    }

    /** The running promos personal to the signed-in customer, each with what the customer has bought of its set. */
    private JsonElement personalPromos(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        JsonArray results = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("promos")) {
            JsonObject promo = e.getAsJsonObject();
            if (promo.has("personalFor") && running(promo)
                    && StandInServer.contains(promo.getAsJsonArray("personalFor"), StandInServer.string(account, "customerId"))) {
                results.add(withProgress(promo, account));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("results", results);
        return payload;
    }

    /** The promo's set items with boughtQty taken from the customer's progress (item name to count). */
    private JsonObject withProgress(JsonObject promo, JsonObject account) {
        JsonObject copy = withTenant(promo);
        JsonObject progress = promo.has("progress") ? promo.getAsJsonObject("progress").getAsJsonObject(StandInServer.string(account, "customerId")) : null;
        if (copy.has("relevantSetItems")) {
            for (JsonElement item : copy.getAsJsonArray("relevantSetItems")) {
                String name = StandInServer.string(item.getAsJsonObject(), "name");
                item.getAsJsonObject().addProperty("boughtQty", progress != null && progress.has(name) ? progress.get(name).getAsInt() : 0);
            }
        }
        return copy;
    }

    /** The signed-in customer's messages of the asked types, sorted as asked (newest first by "Created"). */
    private JsonElement messages(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject query = call.body();
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("messages")) {
            JsonObject message = e.getAsJsonObject();
            if (StandInServer.string(account, "customerId").equals(StandInServer.string(message, "customerId"))
                    && s.matches(message, nonNull(query.getAsJsonArray("filters")))) {
                JsonObject copy = message.deepCopy();
                copy.remove("customerId");
                messages.add(copy);
            }
        }
        JsonArray sorts = nonNull(query.getAsJsonArray("sortFilters"));
        if (sorts.size() > 0) {
            JsonObject sort = sorts.get(0).getAsJsonObject();
            String key = StandInServer.string(sort, "key");
            Comparator<JsonObject> order = Comparator.comparing(m -> String.valueOf(StandInServer.field(m, key.toLowerCase(Locale.ROOT))));
            messages.sort(sort.get("descending").getAsBoolean() ? order.reversed() : order);
        }
        return s.page(messages, query);
    }

    static JsonArray nonNull(JsonArray array) {
        JsonArray result = new JsonArray();
        if (array != null) {
            for (JsonElement e : array) {
                if (e != null && !e.isJsonNull()) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    /** Keeps the device's push token on the signed-in account. */
    private JsonElement setPushToken(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        String token = StandInServer.string(call.body(), "pushToken");
        if (token == null || token.isEmpty()) {
            throw new StandInServer.ApiException("UNEXPECTED_ERROR", "No push token");
        }
        account.addProperty("pushToken", token);
        account.add("pushTokenType", call.body().get("type"));
        return JsonNull.INSTANCE;
    }

    private static JsonObject byId(JsonArray items, String idField, String id, String missing) throws StandInServer.ApiException {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(idField).getAsString().equalsIgnoreCase(String.valueOf(id))) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiException("UNEXPECTED_ERROR", missing + id);
    }
}
