/*
 * The stand-in's order calls after the cart: preferred settings, delivery zones, table reservations,
 * free gifts, points, checkout, cancel, the order's details, and the venue's status changes. Orders
 * live in the core's orders map as CreateOrUpdate keeps them (OrderSummary keys); this file adds the
 * promo code, points and gift totals to what CreateOrUpdate answers. Data: seed-order.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.StandInServer.ApiException;
import standin.StandInServer.Call;

public final class OrderRoutes {
    static final String DRAFT = "0", NEW = "1", CANCELED = "10", CLOSED = "11", VOID = "12";
    static final String UNPAID = "1";
    /** The venue's next status for each status, by order type (delivery goes by the driver). */
    static final Map<String, String> NEXT = new HashMap<>();
    static final Map<String, String> NEXT_DELIVERY = new HashMap<>();

    static {
        NEXT.put("1", "4");
        NEXT.put("4", "5");
        NEXT.put("5", "6");
        NEXT.put("6", CLOSED);
        NEXT_DELIVERY.putAll(NEXT);
        NEXT_DELIVERY.put("6", "8");
        NEXT_DELIVERY.put("8", "9");
        NEXT_DELIVERY.put("9", CLOSED);
    }

    private final StandInServer s;
    private final AtomicLong numbers = new AtomicLong(1000);
    /** The points each draft spends, by order id, kept across cart updates. */
    private final Map<String, Integer> spent = new ConcurrentHashMap<>();

    OrderRoutes(StandInServer s) {
        this.s = s;
        // The stores' floor plans, reservation interval, money-change switch and order texts join the seeded stores.
        for (JsonElement e : s.data.getAsJsonArray("storeOrderSettings")) {
            JsonObject settings = e.getAsJsonObject();
            JsonObject store = store(settings.get("storeId").getAsString());
            settings.entrySet().stream().filter(entry -> !entry.getKey().equals("storeId")).forEach(entry -> store.add(entry.getKey(), entry.getValue()));
        }
        s.routes.put("GET orders/getpreferedordersettings", this::preferredSettings);
        s.routes.put("POST stores/gettenantdeliveryzones", this::deliveryZones);
        s.routes.put("POST stores/getreservations", this::reservations);
        s.routes.put("GET orders/getavailablefreeitems", this::freeItems);
        s.routes.put("POST orders/applypoints", this::applyPoints);
        s.routes.put("POST orders/checkout", this::checkout);
        s.routes.put("POST orders/cancelorder", this::cancel);
        s.routes.put("GET orders/getorder", call -> details(order(call, call.query.get("orderId")), call.requireSession().account));
        StandInServer.Handler cart = s.routes.get("POST orders/createorupdate");
        if (cart != null) {
            s.routes.put("POST orders/createorupdate", call -> priced(call, cart));
        }
    }

    /** The order as the venue's staff see it, or null. */
    public static JsonObject order(StandInServer s, String orderId) {
        return orderId == null ? null : s.orders.get(orderId);
    }

    /** The points balance of the account with this phone number. */
    public static int points(StandInServer s, String phone) {
        JsonObject account = account(s, phone);
        return account.has("points") ? account.get("points").getAsInt() : 0;
    }

    /**
     * The venue moves the order to its next status (new, confirmed, in progress, done, and for
     * delivery on delivery and delivered, then closed; closing credits the points earned). Returns
     * the push the customer's device then gets: {type, payload}.
     */
    public static Map<String, String> advance(StandInServer s, String orderId) {
        JsonObject order = s.orders.get(orderId);
        String status = StandInServer.string(order, "orderStatus");
        String next = ("4".equals(StandInServer.string(order, "orderType")) ? NEXT_DELIVERY : NEXT).get(status);
        if (next == null) {
            throw new IllegalStateException("order " + orderId + " can't move on from status " + status);
        }
        setStatus(order, next, null);
        if (CLOSED.equals(next) && order.has("customerId")) {
            JsonObject account = accountById(s, order.get("customerId").getAsString());
            addPoints(account, intOf(order, "pointsEarned"));
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("status", next);
        payload.addProperty("orderId", orderId);
        payload.add("orderNumber", order.get("number"));
        payload.add("payStatus", order.get("paymentStatus"));
        payload.add("reason", JsonNull.INSTANCE);
        Map<String, String> push = new HashMap<>();
        push.put("type", "8");
        push.put("payload", s.gson.toJson(payload));
        return push;
    }

    private JsonElement preferredSettings(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject store = store(call.query.get("storeId"));
        JsonObject last = null;
        for (JsonObject order : s.orders.values()) {
            boolean placed = !DRAFT.equals(StandInServer.string(order, "orderStatus"));
            if (placed && mine(order, account) && StandInServer.string(store, "id").equals(storeId(order))
                    && (last == null || intOf(order, "number") > intOf(last, "number"))) {
                last = order;
            }
        }
        JsonObject settings = new JsonObject();
        if (last != null) {
            settings.add("type", last.get("orderType"));
        } else {
            for (JsonElement e : store.getAsJsonArray("serviceTypes")) {
                if (e.getAsJsonObject().get("isEnabled").getAsBoolean() && !settings.has("type")) {
                    settings.add("type", e.getAsJsonObject().get("serviceType"));
                }
            }
        }
        return settings;
    }

    /** The tenant's zones (of the region, when one is named), their polygons encoded as Google polylines. */
    private JsonElement deliveryZones(Call call) {
        JsonObject query = call.body();
        List<JsonObject> zones = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("deliveryZones")) {
            JsonObject zone = e.getAsJsonObject();
            String region = StandInServer.string(query, "regionId");
            if (zone.get("tenantId").getAsString().equals(StandInServer.string(query, "tenantId"))
                    && (region == null || region.equals(StandInServer.string(zone, "regionId")))) {
                JsonObject dto = new JsonObject();
                dto.add("deliveryZoneId", zone.get("deliveryZoneId"));
                dto.add("color", zone.get("color"));
                JsonArray polygons = new JsonArray();
                for (JsonElement polygon : zone.getAsJsonArray("polygons")) {
                    polygons.add(encode(polygon.getAsJsonArray()));
                }
                dto.add("polygons", polygons);
                zones.add(dto);
            }
        }
        return s.page(zones, new JsonObject());
    }

    /**
     * The store's tables taken between dateFrom and dateTo: the venue's own bookings and placed
     * dine-in orders at a table, each holding it for the store's reservation interval. The answer
     * carries storeId and reservations beside result, where the app reads them.
     */
    private JsonElement reservations(Call call) throws ApiException {
        call.requireSession();
        JsonObject query = call.body();
        JsonObject store = store(StandInServer.string(query, "storeId"));
        long from = time(query, "dateFrom", Long.MIN_VALUE);
        long to = time(query, "dateTo", Long.MAX_VALUE);
        JsonArray reservations = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("reservations")) {
            JsonObject booking = e.getAsJsonObject();
            if (booking.get("storeId").getAsString().equals(store.get("id").getAsString())
                    && time(booking, "dateFrom", 0) < to && time(booking, "dateTo", 0) > from) {
                reservations.add(booking);
            }
        }
        long minutes = (store.has("reservationIntervalInSeconds") ? store.get("reservationIntervalInSeconds").getAsLong() : 4 * 3600) / 60;
        for (JsonObject order : s.orders.values()) {
            String status = StandInServer.string(order, "orderStatus");
            String tableId = StandInServer.string(order, "tableId");
            if (tableId == null || DRAFT.equals(status) || CANCELED.equals(status) || VOID.equals(status) || !store.get("id").getAsString().equals(storeId(order))) {
                continue;
            }
            long start = time(order, "deliveryTime", time(order, "dateCreated", 0));
            if (start < to && start + minutes * 60000 > from) {
                JsonObject booking = new JsonObject();
                booking.add("orderId", order.get("orderId"));
                booking.addProperty("planId", planOf(store, tableId));
                JsonArray tables = new JsonArray();
                tables.add(tableId);
                booking.add("tableIds", tables);
                booking.addProperty("dateFrom", StandInServer.date(start));
                booking.addProperty("dateTo", StandInServer.date(start + minutes * 60000));
                reservations.add(booking);
            }
        }
        call.extra.add("storeId", store.get("id"));
        call.extra.add("reservations", reservations);
        return JsonNull.INSTANCE;
    }

    /** The gift promotions whose minimum the order's subtotal reaches, with the gifts it has picked. */
    private JsonElement freeItems(Call call) throws ApiException {
        JsonObject order = order(call, call.query.get("orderId"));
        JsonArray groups = new JsonArray();
        for (JsonObject promo : giftPromos(order)) {
            JsonObject group = new JsonObject();
            group.add("promoId", promo.get("promoId"));
            group.add("promoName", promo.get("promoName"));
            group.add("maxItemsQuantity", promo.get("maxItemsQuantity"));
            JsonArray items = new JsonArray();
            int selected = 0;
            for (JsonElement e : promo.getAsJsonArray("menuItems")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                int quantity = giftQuantity(order, promo.get("promoId").getAsString(), item.get("menuItemId").getAsString());
                item.addProperty("quantity", quantity);
                selected += quantity;
                items.add(item);
            }
            group.add("menuItems", items);
            group.addProperty("selectedItemsQty", selected);
            groups.add(group);
        }
        JsonObject result = new JsonObject();
        result.add("promoGroups", groups);
        return result;
    }

    /** Spends points on a draft: no more than the balance, nor than the order allows; none clears them. */
    private JsonElement applyPoints(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject order = order(call, call.query.get("orderId"));
        if (!DRAFT.equals(StandInServer.string(order, "orderStatus"))) {
            throw new ApiException("ORDER_NOT_EDITABLE", "The order is already placed");
        }
        String text = call.query.get("points");
        int points = text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
        int balance = account.has("points") ? account.get("points").getAsInt() : 0;
        if (points < 0 || points > balance) {
            throw new ApiException("NOT_ENOUGH_POINTS", "You have " + balance + " points");
        }
        int max = maxPoints(order, account);
        if (points > max) {
            throw new ApiException("TOO_MANY_POINTS", "At most " + max + " points can be spent on this order");
        }
        setPoints(order, points);
        return JsonNull.INSTANCE;
    }

    /** Places a draft: it becomes NEW and unpaid with a number; the points it spends leave the balance. */
    private JsonElement checkout(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject order = order(call, call.query.get("orderId"));
        if (!DRAFT.equals(StandInServer.string(order, "orderStatus"))) {
            throw new ApiException("ORDER_ALREADY_PLACED", "The order is already placed");
        }
        JsonArray items = order.getAsJsonArray("orderItems");
        if (items == null || items.size() == 0) {
            throw new ApiException("ORDER_IS_EMPTY", "The order has no items");
        }
        int used = intOf(order, "pointsSpent");
        if (used > (account.has("points") ? account.get("points").getAsInt() : 0)) {
            throw new ApiException("NOT_ENOUGH_POINTS", "Not enough points for this order");
        }
        addPoints(account, -used);
        order.addProperty("customerId", account.get("customerId").getAsString());
        if (!order.has("number") || order.get("number").isJsonNull()) {
            order.addProperty("number", numbers.incrementAndGet());
        }
        order.addProperty("paymentStatus", UNPAID);
        if (!order.has("dateCreated") || order.get("dateCreated").isJsonNull()) {
            order.addProperty("dateCreated", StandInServer.date(System.currentTimeMillis()));
        }
        JsonObject loyalty = s.data.getAsJsonObject("loyalty");
        BigDecimal amount = decimal(order, "amount");
        order.addProperty("pointsEarned", amount.multiply(loyalty.get("earnPercent").getAsBigDecimal()).divide(BigDecimal.valueOf(100), 0, RoundingMode.DOWN).intValue());
        for (JsonElement code : array(order, "promoCodes")) {
            JsonObject promo = promoCode(code.isJsonObject() ? StandInServer.string(code.getAsJsonObject(), "promoCode") : code.getAsString());
            if (promo != null && promo.has("usesLeft")) {
                promo.addProperty("usesLeft", promo.get("usesLeft").getAsInt() - 1);
            }
        }
        setStatus(order, NEW, null);
        return details(order, account);
    }

    /** Cancels a draft, or a new order not yet paid; the points it spent come back. */
    private JsonElement cancel(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject order = order(call, call.query.get("orderId"));
        String status = StandInServer.string(order, "orderStatus");
        boolean unpaid = !order.has("paymentStatus") || UNPAID.equals(StandInServer.string(order, "paymentStatus"));
        if (!(DRAFT.equals(status) || NEW.equals(status) && unpaid)) {
            throw new ApiException("ORDER_CANNOT_BE_CANCELED", "The venue has already taken the order");
        }
        if (NEW.equals(status)) {
            addPoints(account, intOf(order, "pointsSpent"));
        }
        setStatus(order, CANCELED, "Canceled by the customer");
        return JsonNull.INSTANCE;
    }

    /**
     * CreateOrUpdate as the cart keeps it, then this file's part of the totals: the promo codes
     * (an unknown or used-up code is refused before anything changes), the most points the order
     * may take, the points already spent, and the gifts it may have.
     */
    private JsonElement priced(Call call, StandInServer.Handler cart) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonArray codes = new JsonArray();
        for (JsonElement e : array(call.body(), "promoCodes")) {
            JsonObject promo = promoCode(e.getAsString());
            if (promo == null || promo.has("usesLeft") && promo.get("usesLeft").getAsInt() <= 0) {
                throw new ApiException("PROMO_CODE_NOT_FOUND", "No promo code " + e.getAsString());
            }
            JsonObject code = new JsonObject();
            code.add("promoCode", promo.get("promoCode"));
            code.add("daysOfValidity", promo.get("daysOfValidity"));
            codes.add(code);
        }
        JsonElement answer = cart.handle(call);
        String orderId = StandInServer.string(answer.getAsJsonObject(), "orderId");
        JsonObject order = s.orders.containsKey(orderId) ? s.orders.get(orderId) : answer.getAsJsonObject();
        order.addProperty("customerId", account.get("customerId").getAsString());
        BigDecimal discount = BigDecimal.ZERO;
        for (JsonElement e : codes) {
            BigDecimal percent = promoCode(e.getAsJsonObject().get("promoCode").getAsString()).get("percent").getAsBigDecimal();
            discount = discount.add(decimal(order, "subTotal").multiply(percent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
        }
        order.add("promoCodes", codes);
        order.addProperty("canUsePromoCode", true);
        order.addProperty("orderCannotBeProcessed", false);
        order.addProperty("totalDiscounts", decimal(order, "totalDiscounts").add(discount));
        order.addProperty("amount", decimal(order, "amount").subtract(discount));
        order.addProperty("pointsSpent", 0);
        setPoints(order, Math.min(spent.getOrDefault(orderId, 0), maxPoints(order, account)));
        int gifts = 0;
        List<JsonObject> promos = giftPromos(order);
        for (JsonObject promo : promos) {
            gifts += promo.get("maxItemsQuantity").getAsInt();
        }
        order.addProperty("maxFreeOrderItems", gifts);
        order.add("selectedFreeOrderItems", gifts > 0 ? giftLines(array(call.body(), "selectedFreeOrderItems"), promos) : new JsonArray());
        return order == answer ? answer : copy(order, answer.getAsJsonObject());
    }

    private static JsonObject copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            to.add(entry.getKey(), entry.getValue());
        }
        return to;
    }

    /** Points spent come off the amount; they are remembered so that a later cart update keeps them. */
    private void setPoints(JsonObject order, int points) {
        int before = intOf(order, "pointsSpent");
        order.addProperty("pointsSpent", points);
        order.addProperty("amount", decimal(order, "amount").add(BigDecimal.valueOf(before - points)));
        spent.put(StandInServer.string(order, "orderId"), points);
    }

    /** The most points the order takes: a share of its amount before points, no more than the balance. */
    private int maxPoints(JsonObject order, JsonObject account) {
        BigDecimal beforePoints = decimal(order, "amount").add(BigDecimal.valueOf(intOf(order, "pointsSpent")));
        int share = beforePoints.multiply(s.data.getAsJsonObject("loyalty").get("maxSpendPercent").getAsBigDecimal())
                .divide(BigDecimal.valueOf(100), 0, RoundingMode.DOWN).intValue();
        int balance = account.has("points") ? account.get("points").getAsInt() : 0;
        order.addProperty("maxPointsUsableForOrder", Math.min(share, balance));
        return Math.min(share, balance);
    }

    private List<JsonObject> giftPromos(JsonObject order) {
        List<JsonObject> promos = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("freeItemPromos")) {
            JsonObject promo = e.getAsJsonObject();
            if (StandInServer.contains(promo.getAsJsonArray("storeIds"), storeId(order))
                    && decimal(order, "subTotal").compareTo(promo.get("minSubTotal").getAsBigDecimal()) >= 0) {
                promos.add(promo);
            }
        }
        return promos;
    }

    /** The picked gifts as the order keeps them: each line with the promotion that offers it and the gift's name. */
    private static JsonArray giftLines(JsonArray picked, List<JsonObject> promos) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : picked) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            for (JsonObject promo : promos) {
                for (JsonElement item : promo.getAsJsonArray("menuItems")) {
                    if (item.getAsJsonObject().get("menuItemId").equals(line.get("freeMenuItemId"))) {
                        line.add("promoId", promo.get("promoId"));
                        line.add("name", item.getAsJsonObject().get("name"));
                    }
                }
            }
            lines.add(line);
        }
        return lines;
    }

    private static int giftQuantity(JsonObject order, String promoId, String menuItemId) {
        int quantity = 0;
        for (JsonElement e : array(order, "selectedFreeOrderItems")) {
            JsonObject gift = e.getAsJsonObject();
            if (promoId.equals(StandInServer.string(gift, "promoId")) || !gift.has("promoId")) {
                if (menuItemId.equals(StandInServer.string(gift, "freeMenuItemId"))) {
                    quantity += gift.get("quantity").getAsInt();
                }
            }
        }
        return quantity;
    }

    private JsonObject promoCode(String code) {
        for (JsonElement e : s.data.getAsJsonArray("promoCodes")) {
            if (e.getAsJsonObject().get("promoCode").getAsString().equalsIgnoreCase(String.valueOf(code))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The caller's own order; another customer's is as unknown as a missing one. */
    private JsonObject order(Call call, String orderId) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject order = orderId == null ? null : s.orders.get(orderId);
        if (order == null || !order.has("orderId") || !mine(order, account)) {
            throw new ApiException("ORDER_NOT_FOUND", "No order " + orderId);
        }
        return order;
    }

    private static boolean mine(JsonObject order, JsonObject account) {
        String owner = StandInServer.string(order, "customerId");
        return owner == null || owner.equals(StandInServer.string(account, "customerId"));
    }

    /** The order as OrderDetailsResponse: items with names and quantities, the address and the table as objects. */
    private JsonObject details(JsonObject order, JsonObject account) {
        JsonObject details = order.deepCopy();
        JsonObject store = store(storeId(order));
        details.add("store", StandInServer.withOpenHours(store));
        JsonArray items = new JsonArray();
        for (JsonElement e : array(order, "orderItems")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            line.add("orderItemId", item.get("orderItemId"));
            line.addProperty("name", item.has("name") ? item.get("name").getAsString() : menuItemName(storeId(order), StandInServer.string(item, "menuItemId")));
            line.add("qty", item.get("quantity"));
            line.add("price", item.get("price"));
            line.add("basePrice", item.get("basePrice"));
            line.add("totalPrice", item.get("totalPrice"));
            line.add("weight", item.get("weight"));
            line.add("note", item.get("note"));
            line.add("commonModifiersInfo", modifiersInfo(item, "commonModifiers", storeId(order)));
            line.add("relatedModifiersInfo", modifiersInfo(item, "relatedModifiers", storeId(order)));
            items.add(line);
        }
        details.add("orderItems", items);
        String addressId = StandInServer.string(order, "deliveryAddressId");
        for (JsonElement e : array(account, "addresses")) {
            if (addressId != null && addressId.equals(StandInServer.string(e.getAsJsonObject(), "customerAddressId"))) {
                details.add("deliveryAddress", e);
            }
        }
        String tableId = StandInServer.string(order, "tableId");
        for (JsonElement plan : array(store, "floorPlans")) {
            for (JsonElement table : array(plan.getAsJsonObject(), "tables")) {
                if (tableId != null && tableId.equals(StandInServer.string(table.getAsJsonObject(), "id"))) {
                    details.add("table", table);
                }
            }
        }
        if (!details.has("pointsSpent") || details.get("pointsSpent").isJsonNull()) {
            details.addProperty("pointsSpent", 0);
        }
        if (!details.has("paymentStatus")) {
            details.addProperty("paymentStatus", UNPAID);
        }
        return details;
    }

    /** An order line's priced modifiers as the details list them: id, name on the store's menu, quantity and unit price; none is an empty list. */
    private JsonArray modifiersInfo(JsonObject item, String name, String storeId) {
        JsonObject menus = s.data.getAsJsonObject("menus");
        JsonArray info = new JsonArray();
        for (JsonElement e : array(item, name)) {
            JsonObject modifier = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            line.add("modifierId", modifier.get("modifierId"));
            line.addProperty("name", modifierName(menus == null ? null : menus.get(storeId), StandInServer.string(modifier, "modifierId")));
            line.add("qty", modifier.get("quantity"));
            line.addProperty("price", decimal(modifier, "price").divide(decimal(modifier, "quantity")));
            info.add(line);
        }
        return info;
    }

    /** The name of the modifier or related modifier with the id, at any depth of the menu, else null. */
    private static String modifierName(JsonElement menu, String id) {
        if (menu != null && menu.isJsonArray()) {
            for (JsonElement e : menu.getAsJsonArray()) {
                String name = modifierName(e, id);
                if (name != null) {
                    return name;
                }
            }
        } else if (menu != null && menu.isJsonObject()) {
            JsonObject o = menu.getAsJsonObject();
            if (id.equals(StandInServer.firstString(o, "modifierId", "relatedModifierId"))) {
                return StandInServer.string(o, "name");
            }
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                String name = modifierName(entry.getValue(), id);
                if (name != null) {
                    return name;
                }
            }
        }
        return null;
    }

    /** The item's name on the store's menu (the menus the cart prices from), else its id. */
    private String menuItemName(String storeId, String menuItemId) {
        JsonObject menus = s.data.getAsJsonObject("menus");
        JsonObject menu = menus == null ? null : menus.getAsJsonObject(storeId);
        for (JsonElement category : array(menu, "categories")) {
            for (JsonElement item : array(category.getAsJsonObject(), "menuItems")) {
                if (menuItemId.equals(StandInServer.string(item.getAsJsonObject(), "menuItemId"))) {
                    return StandInServer.string(item.getAsJsonObject(), "name");
                }
            }
        }
        return menuItemId;
    }

    private static void setStatus(JsonObject order, String status, String reason) {
        order.addProperty("orderStatus", status);
        JsonObject entry = new JsonObject();
        entry.addProperty("orderStatus", status);
        entry.add("payStatus", order.get("paymentStatus"));
        entry.addProperty("created", StandInServer.date(System.currentTimeMillis()));
        entry.addProperty("reason", reason);
        if (!order.has("orderStatusHistory")) {
            order.add("orderStatusHistory", new JsonArray());
        }
        order.getAsJsonArray("orderStatusHistory").add(entry);
    }

    private String storeId(JsonObject order) {
        JsonObject store = order.getAsJsonObject("store");
        String id = StandInServer.string(order, "storeId");
        return id != null || store == null ? id : StandInServer.firstString(store, "id", "storeId");
    }

    private JsonObject store(String storeId) {
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(String.valueOf(storeId))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No store " + storeId);
    }

    private static String planOf(JsonObject store, String tableId) {
        for (JsonElement plan : array(store, "floorPlans")) {
            for (JsonElement table : array(plan.getAsJsonObject(), "tables")) {
                if (tableId.equals(StandInServer.string(table.getAsJsonObject(), "id"))) {
                    return StandInServer.string(plan.getAsJsonObject(), "id");
                }
            }
        }
        return null;
    }

    private static JsonObject account(StandInServer s, String phone) {
        for (JsonElement e : s.data.getAsJsonArray("accounts")) {
            if (phone.equals(StandInServer.string(e.getAsJsonObject(), "phoneNumber"))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No account " + phone);
    }

    private static JsonObject accountById(StandInServer s, String customerId) {
        for (JsonElement e : s.data.getAsJsonArray("accounts")) {
            if (customerId.equals(StandInServer.string(e.getAsJsonObject(), "customerId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No account " + customerId);
    }

    private static void addPoints(JsonObject account, int points) {
        account.addProperty("points", (account.has("points") ? account.get("points").getAsInt() : 0) + points);
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int intOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static BigDecimal decimal(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : e.getAsBigDecimal();
    }

    private static long time(JsonObject o, String name, long otherwise) {
        String text = StandInServer.string(o, name);
        if (text == null) {
            return otherwise;
        }
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(text.endsWith("Z") ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text);
        }
    }

    /** Google's encoded polyline of [[lat, lng], ...]. */
    static String encode(JsonArray points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (JsonElement e : points) {
            long lat = Math.round(e.getAsJsonArray().get(0).getAsDouble() * 1e5);
            long lng = Math.round(e.getAsJsonArray().get(1).getAsDouble() * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
