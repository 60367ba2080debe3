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
        s.routes.put("GET homescreen/get", this::homeScreen);
        s.routes.put("POST vending/openrefrigerator", this::openRefrigerator);
        s.routes.put("GET vending/refrigeratordoorstate", this::doorState);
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

    /**
     * The tenant's home screen: its containers in the order "homeScreen.containers" lists them, each
     * filled from what the server holds now. Points, personal promos and the QR card need a signed-in
     * customer; a container with nothing to show is left out.
     */
    private JsonElement homeScreen(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.account();
        JsonObject config = s.data.getAsJsonObject("homeScreen");
        JsonObject mainStore = store(StandInServer.string(s.data.getAsJsonObject("tenant"), "mainStoreId"));
        JsonArray results = new JsonArray();
        for (JsonElement type : config.getAsJsonArray("containers")) {
            JsonElement content = null;
            switch (type.getAsInt()) {
                case 1:
                    if (account != null) {
                        JsonObject points = new JsonObject();
                        points.addProperty("points", account.has("points") ? account.get("points").getAsInt() : 0);
                        points.addProperty("showProfileQr", account.has("cardNo"));
                        content = points;
                    }
                    break;
                case 2:
                    JsonArray promos = new JsonArray();
                    for (JsonElement e : s.data.getAsJsonArray("promos")) {
                        JsonObject promo = e.getAsJsonObject();
                        if (!promo.has("personalFor") && running(promo)) {
                            JsonObject card = new JsonObject();
                            card.add("itemId", promo.get("couponId"));
                            card.add("name", promo.get("name"));
                            card.add("image", promo.get("imageDto"));
                            promos.add(card);
                        }
                    }
                    content = promos.size() > 0 ? promos : null;
                    break;
                case 3:
                    if (account != null) {
                        JsonArray personal = ((JsonObject) personalPromos(call)).getAsJsonArray("results");
                        content = personal.size() > 0 ? personal : null;
                    }
                    break;
                case 4:
                    content = storesNow(call, mainStore);
                    break;
                case 5:
                    JsonArray news = new JsonArray();
                    for (JsonElement e : ((JsonObject) newsList(call)).getAsJsonArray("results")) {
                        JsonObject card = new JsonObject();
                        card.add("id", e.getAsJsonObject().get("newsId"));
                        card.add("name", e.getAsJsonObject().get("title"));
                        card.add("publishDate", e.getAsJsonObject().get("publishDate"));
                        news.add(card);
                    }
                    content = news.size() > 0 ? news : null;
                    break;
                case 8:
                    JsonObject menu = s.data.has("menus") ? s.data.getAsJsonObject("menus").getAsJsonObject(StandInServer.string(mainStore, "id")) : null;
                    if (menu != null) {
                        JsonArray items = new JsonArray();
                        for (JsonElement e : menu.getAsJsonArray("categories")) {
                            JsonObject item = new JsonObject();
                            item.add("itemId", e.getAsJsonObject().get("id"));
                            item.add("name", e.getAsJsonObject().get("name"));
                            items.add(item);
                        }
                        JsonObject categories = new JsonObject();
                        categories.add("itemsPerRow", config.get("itemsPerRow"));
                        categories.add("items", items);
                        content = categories;
                    }
                    break;
                case 9:
                    JsonObject image = new JsonObject();
                    image.add("imageId", mainStore.has("image") ? mainStore.getAsJsonObject("image").get("imageId") : JsonNull.INSTANCE);
                    content = image;
                    break;
                case 10:
                    if (account != null && account.has("cardNo")) {
                        JsonObject card = new JsonObject();
                        card.add("size", config.get("qrSize"));
                        card.add("cardNo", account.get("cardNo"));
                        content = card;
                    }
                    break;
                case 11:
                    content = s.data.has("vendingDevices") && s.data.getAsJsonArray("vendingDevices").size() > 0 ? new JsonObject() : null;
                    break;
                default:
                    break;
            }
            if (content != null) {
                JsonObject container = new JsonObject();
                container.add("containerType", type);
                container.add("content", content);
                results.add(container);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("results", results);
        payload.addProperty("count", results.size());
        return payload;
    }

    private JsonObject store(String id) {
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            if (StandInServer.string(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** How many stores are open now, and where the nearest one is (the main store without a location). */
    private JsonObject storesNow(StandInServer.Call call, JsonObject mainStore) {
        long now = System.currentTimeMillis() / 1000;
        int open = 0;
        JsonObject nearest = mainStore;
        double best = Double.MAX_VALUE;
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            JsonObject store = StandInServer.withOpenHours(e.getAsJsonObject());
            // Seconds since Sunday 00:00 on the store's own clock, as its open hours are: 1970-01-01 was a Thursday.
            long weekSecond = (now + store.get("timeZone").getAsInt() * 60L + 4 * 86400L) % (7 * 86400L);
            for (JsonElement range : store.getAsJsonArray("openHours")) {
                long from = range.getAsJsonObject().get("secondsInWeekFrom").getAsLong();
                long to = range.getAsJsonObject().get("secondsInWeekTo").getAsLong();
                // A range may reach past the end of the week.
                if (from <= weekSecond && weekSecond < to || from <= weekSecond - 7 * 86400L && weekSecond - 7 * 86400L < to
                        || from <= weekSecond + 7 * 86400L && weekSecond + 7 * 86400L < to) {
                    open++;
                    break;
                }
            }
            if (call.query.get("latitude") != null) {
                JsonObject address = store.getAsJsonObject("address");
                double distance = StandInServer.distanceMeters(Double.parseDouble(call.query.get("latitude")), Double.parseDouble(call.query.get("longitude")),
                        address.get("latitude").getAsDouble(), address.get("longitude").getAsDouble());
                if (distance < best) {
                    best = distance;
                    nearest = e.getAsJsonObject();
                }
            }
        }
        JsonObject stores = new JsonObject();
        stores.addProperty("openedStores", open);
        stores.add("latitude", nearest.getAsJsonObject("address").get("latitude"));
        stores.add("longitude", nearest.getAsJsonObject("address").get("longitude"));
        return stores;
    }

    /** How long a refrigerator's door stays unlocked after it is opened. */
    static final long DOOR_OPEN_MS = 20_000L;

    /**
     * A vending refrigerator is found by its own id (the signature its QR carries after /vd/r/)
     * or by the id of the store it belongs to (the QR's ypos://s/ part).
     */
    private JsonObject device(String id) throws StandInServer.ApiException {
        for (JsonElement e : s.data.getAsJsonArray("vendingDevices")) {
            JsonObject device = e.getAsJsonObject();
            if (String.valueOf(id).equalsIgnoreCase(StandInServer.string(device, "deviceId")) || String.valueOf(id).equalsIgnoreCase(StandInServer.string(device, "storeId"))) {
                return device;
            }
        }
        throw new StandInServer.ApiException("UNEXPECTED_ERROR", "No vending device " + id);
    }

    /** Unlocks the door for the signed-in customer; only the device's own id (its QR signature) opens it. */
    private JsonElement openRefrigerator(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        String id = StandInServer.string(call.body(), "deviceId");
        JsonObject device = device(id);
        if (!device.get("deviceId").getAsString().equalsIgnoreCase(id)) {
            throw new StandInServer.ApiException("UNEXPECTED_ERROR", "The device's signature is needed to open it");
        }
        device.addProperty("openedAt", System.currentTimeMillis());
        device.add("openedBy", account.get("customerId"));
        return JsonNull.INSTANCE;
    }

    private JsonElement doorState(StandInServer.Call call) throws StandInServer.ApiException {
        call.requireSession();
        JsonObject device = device(call.query.get("deviceId"));
        JsonObject state = new JsonObject();
        state.addProperty("opened", device.has("openedAt") && System.currentTimeMillis() - device.get("openedAt").getAsLong() < DOOR_OPEN_MS);
        return state;
    }
}
