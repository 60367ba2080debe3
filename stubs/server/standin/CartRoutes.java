/*
 * Stand-in routes for the menu and the cart: Stores/GetMenu2, Stores/GetMenuUpdated,
 * Orders/CreateOrUpdate and Orders/GetSyncResponse. Menus come from seed-menu.json ("menus" by
 * store id); a category with "hours" [from, to] (store time) is on the menu only at a target time
 * inside them. Orders are kept in the server's orders map in the OrderSummary shape the app reads,
 * plus "storeId" and "customerId", priced from the store's menu. "storeMenuSettings" of the seed
 * adds each store's menu and ordering switches (future menu, self-scan, ...) to the seeded stores.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import standin.StandInServer.ApiException;
import standin.StandInServer.Call;

/**
 * The constructor merges each store's settings into the shared store objects before it registers
 * the four routes, so every later call sees them, and setHours and setSetting change those same
 * objects in place. The menu route deep-copies each seeded category. It keeps a category that has
 * no hours, or whose [from, to) window holds the target minute of day: the target time in
 * milliseconds divided by 60000, plus the store's timeZone value, wrapped to 0..1439. Missing item
 * lists are filled with empty arrays. createOrUpdate prices each requested line through priced and
 * priceRelated, which check the modifier and group limits, then sums the lines; taxes are zero and
 * the amount equals the subtotal. For example, price 5.00 with promo 4.00, one 0.50 modifier and
 * quantity 2 gives price 4.50, basePrice 5.50, totalPrice 9.00 and discount 2.00. An existing
 * order is updated only when it belongs to the caller and still has status "0".
 */
public final class CartRoutes {
    private final StandInServer s;
    private final AtomicLong numbers = new AtomicLong(1000);

    CartRoutes(StandInServer s) {
        this.s = s;
        // The stores' menu and ordering switches of seed-menu.json join the seeded stores.
        JsonObject settings = s.data.getAsJsonObject("storeMenuSettings");
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            JsonObject store = e.getAsJsonObject();
            JsonObject own = settings.getAsJsonObject(StandInServer.string(store, "id"));
            for (String key : own == null ? new java.util.HashSet<String>() : own.keySet()) {
                store.add(key, own.get(key));
            }
        }
        s.routes.put("GET stores/getmenu2", this::menu);
        s.routes.put("GET stores/getmenuupdated", this::menuUpdated);
        s.routes.put("POST orders/createorupdate", this::createOrUpdate);
        s.routes.put("GET orders/getsyncresponse", this::syncResponse);
    }

    /** As the store's admin would: its daily hours [from, to] (store time, "HH:mm"), for every service type too; returns the hours it had. */
    public static String[] setHours(StandInServer s, String storeId, String from, String to) {
        JsonObject store = null;
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            store = storeId.equals(StandInServer.string(e.getAsJsonObject(), "id")) ? e.getAsJsonObject() : store;
        }
        JsonArray old = store.getAsJsonArray("hours");
        JsonArray hours = new JsonArray();
        hours.add(from);
        hours.add(to);
        store.add("hours", hours);
        return new String[] {old.get(0).getAsString(), old.get(1).getAsString()};
    }

    /** As the store's admin would: one of its menu and ordering switches (seed-menu.json's names); returns the value it had. */
    public static JsonElement setSetting(StandInServer s, String storeId, String name, JsonElement value) {
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            if (storeId.equals(StandInServer.string(e.getAsJsonObject(), "id"))) {
                JsonElement old = e.getAsJsonObject().get(name);
                e.getAsJsonObject().add(name, value);
                return old;
            }
        }
        return null;
    }

    private JsonObject seededMenu(String storeId) throws ApiException {
        JsonObject menus = s.data.getAsJsonObject("menus");
        for (String id : menus.keySet()) {
            if (id.equalsIgnoreCase(String.valueOf(storeId))) {
                return menus.getAsJsonObject(id);
            }
        }
        throw new ApiException("STORE_NOT_FOUND", "No menu for store " + storeId);
    }

    /** The store's menu at the target time (now when none): categories whose hours hold it. */
    private JsonElement menu(Call call) throws ApiException {
        String storeId = call.query.get("storeId");
        JsonObject seeded = seededMenu(storeId);
        long at = parseDate(call.query.get("targetDateTime"), System.currentTimeMillis());
        long minuteOfDay = Math.floorMod(at / 60000 + s.seededStore(storeId).get("timeZone").getAsInt(), 24 * 60);
        JsonArray categories = new JsonArray();
        for (JsonElement e : seeded.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            JsonArray hours = (JsonArray) category.remove("hours");
            if (hours == null || (minuteOfDay >= StandInServer.minutes(hours.get(0).getAsString())
                    && minuteOfDay < StandInServer.minutes(hours.get(1).getAsString()))) {
                for (JsonElement e2 : category.getAsJsonArray("menuItems")) {
                    JsonObject item = e2.getAsJsonObject();
                    item.addProperty("categoryId", StandInServer.string(category, "id"));
                    for (String list : new String[] {"relatedModifiers", "modifierGroups", "images", "allergens", "awardsInfo", "tags", "tagNames"}) {
                        if (!item.has(list)) {
                            item.add(list, new JsonArray());
                        }
                    }
                }
                categories.add(category);
            }
        }
        JsonObject menu = new JsonObject();
        menu.add("categories", categories);
        return menu;
    }

    private JsonElement menuUpdated(Call call) throws ApiException {
        JsonObject updated = new JsonObject();
        updated.add("updatedAt", seededMenu(call.query.get("storeId")).get("updatedAt"));
        return updated;
    }

    /** Creates the order when its id is new (or none), else replaces the items of the caller's draft; prices it from the menu. */
    private JsonElement createOrUpdate(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject request = call.body();
        String orderId = StandInServer.string(request, "orderId");
        JsonObject order;
        if (orderId == null || !s.orders.containsKey(orderId)) {
            // The app names its new drafts itself (OrderDto's UUID).
            order = new JsonObject();
            order.addProperty("orderId", orderId != null ? orderId : UUID.randomUUID().toString());
            order.addProperty("customerId", StandInServer.string(account, "customerId"));
            order.addProperty("number", numbers.incrementAndGet());
            order.addProperty("dateCreated", StandInServer.date(System.currentTimeMillis()));
            order.addProperty("orderStatus", "0");
        } else {
            order = ownOrder(account, orderId);
            if (!"0".equals(StandInServer.string(order, "orderStatus"))) {
                throw new ApiException("UNEXPECTED_ERROR", "Order " + orderId + " is no longer a draft");
            }
        }
        String storeId = StandInServer.string(request, "storeId");
        JsonObject store = s.seededStore(storeId);
        JsonArray items = new JsonArray();
        BigDecimal subTotal = BigDecimal.ZERO;
        BigDecimal discounts = BigDecimal.ZERO;
        JsonArray requested = request.has("orderItems") && request.get("orderItems").isJsonArray() ? request.getAsJsonArray("orderItems") : new JsonArray();
        for (JsonElement e : requested) {
            JsonObject line = e.getAsJsonObject();
            JsonObject menuItem = findItem(seededMenu(storeId), StandInServer.string(line, "menuItemId"));
            JsonObject item = priced(menuItem, line);
            subTotal = subTotal.add(item.get("totalPrice").getAsBigDecimal());
            discounts = discounts.add(item.remove("discount").getAsBigDecimal());
            items.add(item);
        }
        order.addProperty("storeId", StandInServer.string(store, "id"));
        order.add("store", StandInServer.withOpenHours(store));
        for (String key : new String[] {"orderType", "deliveryTime", "note", "deliveryAddressId", "tableId", "partySize", "changeFrom", "wantPayBy", "orderDateTo"}) {
            order.add(key, request.get(key));
        }
        order.add("orderItems", items);
        order.addProperty("subTotal", subTotal);
        order.addProperty("subTotalWithoutDelivery", subTotal);
        order.addProperty("totalDiscounts", discounts);
        order.addProperty("totalTaxes", BigDecimal.ZERO);
        order.addProperty("amount", subTotal);
        order.addProperty("maxFreeOrderItems", 0);
        s.orders.put(StandInServer.string(order, "orderId"), order);
        return order;
    }

    private JsonElement syncResponse(Call call) throws ApiException {
        return ownOrder(call.requireSession().account, call.query.get("orderId"));
    }

    private JsonObject ownOrder(JsonObject account, String orderId) throws ApiException {
        JsonObject order = orderId == null ? null : s.orders.get(orderId);
        if (order == null || !StandInServer.string(account, "customerId").equals(StandInServer.string(order, "customerId"))) {
            throw new ApiException("UNEXPECTED_ERROR", "No order " + orderId);
        }
        return order;
    }

    private static JsonObject findItem(JsonObject menu, String menuItemId) throws ApiException {
        for (JsonElement c : menu.getAsJsonArray("categories")) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("menuItems")) {
                if (i.getAsJsonObject().get("menuItemId").getAsString().equals(menuItemId)) {
                    return i.getAsJsonObject();
                }
            }
        }
        throw new ApiException("INVENTORY_ITEM_ENDED", "No menu item " + menuItemId);
    }

    /**
     * One priced order line: the item's price (promo price when lower; per unit of weight for a
     * weighed item) plus its modifiers, times the quantity. Each modifier group's min/max and each
     * modifier's max are checked.
     */
    private static JsonObject priced(JsonObject menuItem, JsonObject line) throws ApiException {
        BigDecimal base = menuItem.get("price").getAsBigDecimal();
        BigDecimal price = menuItem.has("priceWithPromo") && menuItem.get("priceWithPromo").getAsBigDecimal().compareTo(base) < 0
                ? menuItem.get("priceWithPromo").getAsBigDecimal() : base;
        boolean weighed = menuItem.has("weightable") && menuItem.get("weightable").getAsBoolean();
        BigDecimal weight = line.has("weight") && !line.get("weight").isJsonNull() ? line.get("weight").getAsBigDecimal() : null;
        if (weighed && (weight == null || weight.signum() <= 0)) {
            throw new ApiException("UNEXPECTED_ERROR", "No weight for " + StandInServer.string(menuItem, "name"));
        }
        int quantity = line.has("quantity") && !line.get("quantity").isJsonNull() ? line.get("quantity").getAsInt() : 1;
        if (quantity <= 0) {
            throw new ApiException("UNEXPECTED_ERROR", "Quantity " + quantity);
        }
        BigDecimal unit = weighed ? price.multiply(weight) : price;
        BigDecimal unitBase = weighed ? base.multiply(weight) : base;
        JsonArray common = new JsonArray();
        JsonArray groups = menuItem.has("modifierGroups") ? menuItem.getAsJsonArray("modifierGroups") : new JsonArray();
        JsonArray chosen = line.has("commonModifiers") && line.get("commonModifiers").isJsonArray() ? line.getAsJsonArray("commonModifiers") : new JsonArray();
        for (JsonElement g : groups) {
            JsonObject group = g.getAsJsonObject();
            int count = 0;
            for (JsonElement m : group.getAsJsonArray("children")) {
                JsonObject modifier = m.getAsJsonObject();
                int qty = quantityOf(chosen, StandInServer.string(modifier, "modifierId"));
                int max = modifier.has("maxQuantity") ? modifier.get("maxQuantity").getAsInt() : 0;
                if (qty == 0) {
                    continue;
                }
                if (max > 0 && qty > max) {
                    throw new ApiException("UNEXPECTED_ERROR", StandInServer.string(modifier, "name") + ": at most " + max);
                }
                count += qty;
                BigDecimal modifierPrice = modifier.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(qty));
                unit = unit.add(modifierPrice);
                unitBase = unitBase.add(modifierPrice);
                common.add(syncModifier(modifier, qty, modifierPrice));
            }
            int min = group.has("groupMinQuantity") ? group.get("groupMinQuantity").getAsInt() : 0;
            int max = group.has("groupMaxQuantity") ? group.get("groupMaxQuantity").getAsInt() : 0;
            if (count < min || (max > 0 && count > max)) {
                throw new ApiException("UNEXPECTED_ERROR", StandInServer.string(group, "name") + ": choose " + min + " to " + max);
            }
        }
        if (common.size() != countChosen(chosen)) {
            throw new ApiException("UNEXPECTED_ERROR", "Unknown modifier for " + StandInServer.string(menuItem, "name"));
        }
        JsonArray related = new JsonArray();
        JsonArray pickedRelated = line.has("relatedModifiers") && line.get("relatedModifiers").isJsonArray() ? line.getAsJsonArray("relatedModifiers") : new JsonArray();
        BigDecimal relatedSum = priceRelated(menuItem.has("relatedModifiers") ? menuItem.getAsJsonArray("relatedModifiers") : new JsonArray(), pickedRelated, related);
        if (related.size() != countChosen(pickedRelated)) {
            throw new ApiException("UNEXPECTED_ERROR", "Unknown choice for " + StandInServer.string(menuItem, "name"));
        }
        unit = unit.add(relatedSum);
        unitBase = unitBase.add(relatedSum);
        JsonObject item = new JsonObject();
        item.addProperty("orderItemId", line.has("orderItemId") ? StandInServer.string(line, "orderItemId") : UUID.randomUUID().toString());
        item.addProperty("menuItemId", StandInServer.string(menuItem, "menuItemId"));
        item.addProperty("quantity", quantity);
        item.add("weight", line.get("weight"));
        item.add("note", line.get("note"));
        item.addProperty("basePrice", unitBase);
        item.addProperty("price", unit);
        item.addProperty("totalPrice", unit.multiply(BigDecimal.valueOf(quantity)));
        item.add("commonModifiers", common);
        item.add("relatedModifiers", related);
        item.addProperty("discount", unitBase.subtract(unit).multiply(BigDecimal.valueOf(quantity)));
        return item;
    }

    /**
     * The chosen related modifiers of one level (and, under a chosen one, of its children): each
     * view group's min/max holds, each choice priced; returns their sum and adds them to priced.
     */
    private static BigDecimal priceRelated(JsonArray level, JsonArray chosen, JsonArray priced) throws ApiException {
        BigDecimal sum = BigDecimal.ZERO;
        java.util.Map<String, Integer> counts = new java.util.HashMap<>();
        for (JsonElement e : level) {
            JsonObject option = e.getAsJsonObject();
            String group = String.valueOf(option.get("viewGroup"));
            int qty = quantityOf(chosen, StandInServer.string(option, "relatedModifierId"));
            counts.merge(group, qty, Integer::sum);
            int min = option.has("groupMinQuantity") ? option.get("groupMinQuantity").getAsInt() : 0;
            int max = option.has("groupMaxQuantity") ? option.get("groupMaxQuantity").getAsInt() : 0;
            counts.putIfAbsent(group + "/min", min);
            counts.putIfAbsent(group + "/max", max);
            if (qty > 0) {
                BigDecimal price = option.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(qty));
                sum = sum.add(price);
                JsonObject sync = new JsonObject();
                sync.addProperty("modifierId", StandInServer.string(option, "relatedModifierId"));
                sync.addProperty("quantity", qty);
                sync.addProperty("price", price);
                priced.add(sync);
                if (option.has("children")) {
                    sum = sum.add(priceRelated(option.getAsJsonArray("children"), chosen, priced));
                }
            }
        }
        for (JsonElement e : level) {
            String group = String.valueOf(e.getAsJsonObject().get("viewGroup"));
            int count = counts.get(group);
            int max = counts.get(group + "/max");
            if (count < counts.get(group + "/min") || (max > 0 && count > max)) {
                throw new ApiException("UNEXPECTED_ERROR", StandInServer.string(e.getAsJsonObject(), "name") + ": choose " + counts.get(group + "/min") + " to " + max);
            }
        }
        return sum;
    }

    private static JsonObject syncModifier(JsonObject modifier, int qty, BigDecimal price) {
        JsonObject sync = new JsonObject();
        sync.addProperty("modifierId", StandInServer.string(modifier, "modifierId"));
        sync.addProperty("quantity", qty);
        sync.addProperty("price", price);
        return sync;
    }

    private static int quantityOf(JsonArray chosen, String modifierId) {
        int qty = 0;
        for (JsonElement e : chosen) {
            if (modifierId.equals(StandInServer.string(e.getAsJsonObject(), "modifierId"))) {
                JsonElement q = e.getAsJsonObject().get("quantity");
                qty += q == null || q.isJsonNull() ? 1 : q.getAsInt();
            }
        }
        return qty;
    }

    private static int countChosen(JsonArray chosen) {
        int count = 0;
        for (JsonElement e : chosen) {
            JsonElement q = e.getAsJsonObject().get("quantity");
            count += q == null || q.isJsonNull() || q.getAsInt() > 0 ? 1 : 0;
        }
        return count;
    }

    static long parseDate(String text, long fallback) throws ApiException {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new ApiException("UNEXPECTED_ERROR", "Bad date " + text);
        }
    }
}
