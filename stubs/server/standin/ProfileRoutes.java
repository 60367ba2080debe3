/*
 * The stand-in's Profile/* and Reviews/* calls: the signed-in customer's profile (name, birthday,
 * card number, avatar), points, contacts confirmed by a code written to the log (its stand-in for
 * SMS and e-mail), the login contact, delivery addresses, order history from the orders map, and
 * order reviews with the survey questions of seed-profile.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ProfileRoutes {
    /** Contact types as the app numbers them. */
    private static final String EMAIL = "1";
    private static final String PHONE = "2";

    private final StandInServer s;
    private final SecureRandom random = new SecureRandom();
    /** The confirmation code last sent, by customer id and contact. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    ProfileRoutes(StandInServer s) {
        this.s = s;
        // Orders placed before this run: the history of the seed's accounts, with their store.
        for (JsonElement e : s.data.getAsJsonArray("pastOrders")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            for (JsonElement store : s.data.getAsJsonArray("stores")) {
                if (store.getAsJsonObject().get("id").getAsString().equals(StandInServer.string(order, "storeId"))) {
                    order.add("store", StandInServer.withOpenHours(store.getAsJsonObject()));
                }
            }
            s.orders.put(StandInServer.string(order, "orderId"), order);
        }
        s.routes.put("GET profile/get", call -> profile(call.requireSession().account));
        s.routes.put("GET profile/getpoints", this::points);
        s.routes.put("GET profile/gethistory", this::history);
        s.routes.put("POST profile/update", this::update);
        s.routes.put("POST profile/uploadavatar", this::uploadAvatar);
        s.routes.put("POST profile/addcontact", this::addContact);
        s.routes.put("POST profile/updatecontact", this::updateContact);
        s.routes.put("POST profile/deletecontact", this::deleteContact);
        s.routes.put("POST profile/changecontactforlogin", this::changeContactForLogin);
        s.routes.put("POST profile/sendconfirmationcode", this::sendConfirmationCode);
        s.routes.put("POST profile/confirmcontact", this::confirmContact);
        s.routes.put("POST profile/addaddress", this::addAddress);
        s.routes.put("POST profile/updateaddress", this::updateAddress);
        s.routes.put("POST profile/deleteaddress", this::deleteAddress);
        s.routes.put("GET reviews/getquestions", this::questions);
        s.routes.put("POST reviews/addreview", this::addReview);
    }

    /** The profile as the app reads it, from the account's fields. */
    private JsonObject profile(JsonObject account) {
        JsonObject profile = new JsonObject();
        for (String key : new String[] {"customerId", "firstName", "lastName", "birthDate", "cardNo", "image"}) {
            profile.add(key, account.has(key) ? account.get(key) : JsonNull.INSTANCE);
        }
        profile.add("contacts", contacts(account));
        profile.add("addresses", addresses(account));
        return profile;
    }

    /** The account's contacts; an account made without them starts with its login phone and e-mail. */
    private JsonArray contacts(JsonObject account) {
        if (!account.has("contacts")) {
            JsonArray contacts = new JsonArray();
            String phone = StandInServer.string(account, "phoneNumber");
            String email = StandInServer.string(account, "email");
            if (phone != null) {
                contacts.add(contact(phone, PHONE, true, true));
            }
            if (email != null) {
                contacts.add(contact(email, EMAIL, true, phone == null));
            }
            account.add("contacts", contacts);
        }
        return account.getAsJsonArray("contacts");
    }

    private static JsonObject contact(String value, String type, boolean confirmed, boolean loginUse) {
        JsonObject contact = new JsonObject();
        contact.addProperty("contactValue", value);
        contact.addProperty("contactType", type);
        contact.addProperty("isConfirmed", confirmed);
        contact.addProperty("loginUse", loginUse);
        return contact;
    }

    private JsonObject findContact(JsonObject account, String value, String type) throws StandInServer.ApiException {
        for (JsonElement e : contacts(account)) {
            JsonObject contact = e.getAsJsonObject();
            if (same(StandInServer.string(contact, "contactValue"), value) && StandInServer.string(contact, "contactType").equals(type)) {
                return contact;
            }
        }
        throw new StandInServer.ApiException("CONTACT_NOT_FOUND", "No contact " + value);
    }

    private static boolean same(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    /** A phone is + and 10 to 15 digits, an e-mail has text on both sides of @. */
    private static void checkContact(String value, String type) throws StandInServer.ApiException {
        boolean valid = value != null && (PHONE.equals(type) ? value.matches("\\+\\d{10,15}") : EMAIL.equals(type) && value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
        if (!valid) {
            throw new StandInServer.ApiException("INVALID_CONTACT", "Not a valid contact: " + value);
        }
    }

    /** Whether any account already holds this contact (another account's login or contact). */
    private boolean taken(String value) {
        for (JsonElement e : s.data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (same(value, StandInServer.string(account, "phoneNumber")) || same(value, StandInServer.string(account, "email"))) {
                return true;
            }
            if (account.has("contacts")) {
                for (JsonElement c : account.getAsJsonArray("contacts")) {
                    if (same(value, StandInServer.string(c.getAsJsonObject(), "contactValue"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private JsonElement points(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        String tenantId = StandInServer.string(s.data.getAsJsonObject("tenant"), "tenantId");
        if (!tenantId.equals(call.query.get("tenantId"))) {
            throw new StandInServer.ApiException("TENANT_NOT_FOUND", "No tenant " + call.query.get("tenantId"));
        }
        JsonObject value = new JsonObject();
        value.addProperty("value", account.has("points") ? account.get("points").getAsInt() : 0);
        return value;
    }

    /** The account's placed orders (not drafts) from the orders map, once its login contact is confirmed, newest first, offset and count as the app pages them. */
    private JsonElement history(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        for (JsonElement e : contacts(account)) {
            if (e.getAsJsonObject().get("loginUse").getAsBoolean() && !e.getAsJsonObject().get("isConfirmed").getAsBoolean()) {
                throw new StandInServer.ApiException("CONTACT_NOT_VERIFIED", "Confirm your login contact to see your orders");
            }
        }
        String customerId = StandInServer.string(account, "customerId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : s.orders.values()) {
            if (customerId.equals(StandInServer.string(order, "customerId")) && !"0".equals(StandInServer.string(order, "orderStatus"))) {
                mine.add(order);
            }
        }
        mine.sort((a, b) -> String.valueOf(StandInServer.string(b, "dateCreated")).compareTo(String.valueOf(StandInServer.string(a, "dateCreated"))));
        JsonObject query = new JsonObject();
        if (call.query.containsKey("offset")) {
            query.addProperty("skip", Integer.parseInt(call.query.get("offset")));
        }
        if (call.query.containsKey("count")) {
            query.addProperty("take", Integer.parseInt(call.query.get("count")));
        }
        return s.page(mine, query);
    }

    private JsonElement update(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject body = call.body();
        String firstName = StandInServer.string(body, "firstName");
        if (firstName == null || firstName.trim().isEmpty()) {
            throw new StandInServer.ApiException("FIRST_NAME_REQUIRED", "The first name is required");
        }
        account.addProperty("firstName", firstName.trim());
        String lastName = StandInServer.string(body, "lastName");
        account.addProperty("lastName", lastName == null ? null : lastName.trim());
        account.add("birthDate", body.has("birthDate") ? body.get("birthDate") : JsonNull.INSTANCE);
        return profile(account);
    }

    /** Keeps the one file part of the multipart body as the account's new avatar. */
    private JsonElement uploadAvatar(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        byte[] file = filePart(call.raw, call.exchange.getRequestHeaders().getFirst("Content-Type"));
        if (file == null || file.length == 0) {
            throw new StandInServer.ApiException("INVALID_IMAGE", "No image in the request");
        }
        String imageId = UUID.randomUUID().toString();
        s.images.put(imageId, file);
        JsonObject image = new JsonObject();
        image.addProperty("imageId", imageId);
        account.add("image", image);
        return image;
    }

    /** The content of the part that carries a filename, from a multipart/form-data body. */
    static byte[] filePart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("filename=")) {
                String content = part.substring(headersEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private JsonElement addContact(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        String value = StandInServer.string(call.body(), "contact");
        String type = StandInServer.string(call.body(), "type");
        checkContact(value, type);
        if (taken(value)) {
            throw new StandInServer.ApiException("CONTACT_ALREADY_EXISTS", "The contact " + value + " is already in use");
        }
        contacts(account).add(contact(value, type, false, false));
        return JsonNull.INSTANCE;
    }

    /** The new value replaces the old one and must be confirmed again. */
    private JsonElement updateContact(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        String type = StandInServer.string(call.body(), "type");
        JsonObject contact = findContact(account, StandInServer.string(call.body(), "oldContact"), type);
        String value = StandInServer.string(call.body(), "newContact");
        checkContact(value, type);
        if (contact.get("loginUse").getAsBoolean()) {
            throw new StandInServer.ApiException("LOGIN_CONTACT", "The login contact can't be changed");
        }
        if (!same(value, StandInServer.string(contact, "contactValue")) && taken(value)) {
            throw new StandInServer.ApiException("CONTACT_ALREADY_EXISTS", "The contact " + value + " is already in use");
        }
        contact.addProperty("contactValue", value);
        contact.addProperty("isConfirmed", false);
        return JsonNull.INSTANCE;
    }

    private JsonElement deleteContact(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject contact = findContact(account, StandInServer.string(call.body(), "contact"), StandInServer.string(call.body(), "type"));
        if (contact.get("loginUse").getAsBoolean()) {
            throw new StandInServer.ApiException("LOGIN_CONTACT", "The login contact can't be deleted");
        }
        contacts(account).remove(contact);
        return profile(account);
    }

    /** A confirmed contact becomes the login: the account signs in with it from now on. */
    private JsonElement changeContactForLogin(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        String type = StandInServer.string(call.body(), "type");
        JsonObject contact = findContact(account, StandInServer.string(call.body(), "contact"), type);
        if (!contact.get("isConfirmed").getAsBoolean()) {
            throw new StandInServer.ApiException("CONTACT_NOT_CONFIRMED", "The contact is not confirmed");
        }
        for (JsonElement e : contacts(account)) {
            e.getAsJsonObject().addProperty("loginUse", e == contact);
        }
        account.addProperty(PHONE.equals(type) ? "phoneNumber" : "email", StandInServer.string(contact, "contactValue"));
        return JsonNull.INSTANCE;
    }

    private JsonElement sendConfirmationCode(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        String value = StandInServer.string(call.body(), "contact");
        findContact(account, value, StandInServer.string(call.body(), "type"));
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(StandInServer.string(account, "customerId") + " " + value.toLowerCase(), code);
        System.out.println("stand-in: message to " + value + ": your confirmation code is " + code);
        return JsonNull.INSTANCE;
    }

    private JsonElement confirmContact(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        String value = StandInServer.string(call.body(), "contact");
        JsonObject contact = findContact(account, value, StandInServer.string(call.body(), "type"));
        String key = StandInServer.string(account, "customerId") + " " + value.toLowerCase();
        String code = codes.get(key);
        if (code == null || !code.equals(StandInServer.string(call.body(), "code"))) {
            throw new StandInServer.ApiException("INVALID_CONFIRMATION_CODE", "The confirmation code is not valid");
        }
        codes.remove(key);
        contact.addProperty("isConfirmed", true);
        return JsonNull.INSTANCE;
    }

    private JsonArray addresses(JsonObject account) {
        if (!account.has("addresses")) {
            account.add("addresses", new JsonArray());
        }
        return account.getAsJsonArray("addresses");
    }

    private JsonObject findAddress(JsonObject account, String id) throws StandInServer.ApiException {
        for (JsonElement e : addresses(account)) {
            if (e.getAsJsonObject().get("customerAddressId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiException("ADDRESS_NOT_FOUND", "No address " + id);
    }

    private static void checkAddress(JsonObject address) throws StandInServer.ApiException {
        String full = StandInServer.string(address, "fullAddress");
        if (full == null || full.trim().isEmpty()) {
            throw new StandInServer.ApiException("INVALID_ADDRESS", "The address is empty");
        }
    }

    /** A default address makes the others not default. */
    private void keepOneDefault(JsonObject account, JsonObject address) {
        if (address.has("isDefault") && !address.get("isDefault").isJsonNull() && address.get("isDefault").getAsBoolean()) {
            for (JsonElement e : addresses(account)) {
                if (e != address) {
                    e.getAsJsonObject().addProperty("isDefault", false);
                }
            }
        }
    }

    private JsonElement addAddress(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject address = call.body().deepCopy();
        checkAddress(address);
        address.addProperty("customerAddressId", UUID.randomUUID().toString());
        addresses(account).add(address);
        keepOneDefault(account, address);
        return address;
    }

    private JsonElement updateAddress(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject address = findAddress(account, StandInServer.string(call.body(), "customerAddressId"));
        checkAddress(call.body());
        for (Map.Entry<String, JsonElement> entry : call.body().entrySet()) {
            address.add(entry.getKey(), entry.getValue());
        }
        keepOneDefault(account, address);
        return address;
    }

    private JsonElement deleteAddress(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        addresses(account).remove(findAddress(account, call.query.get("addressId")));
        return JsonNull.INSTANCE;
    }

    /** The survey questions for a store and order type; a question without those fields is asked everywhere. */
    private JsonElement questions(StandInServer.Call call) throws StandInServer.ApiException {
        call.requireSession();
        JsonArray results = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("surveyQuestions")) {
            JsonObject question = e.getAsJsonObject();
            boolean store = !question.has("storeId") || StandInServer.string(question, "storeId").equalsIgnoreCase(call.query.get("storeId"));
            boolean type = !question.has("orderTypes") || StandInServer.contains(question.getAsJsonArray("orderTypes"), call.query.get("orderType"));
            if (store && type) {
                JsonObject asked = new JsonObject();
                asked.add("questionId", question.get("questionId"));
                asked.add("text", question.get("text"));
                results.add(asked);
            }
        }
        JsonObject page = new JsonObject();
        page.add("results", results);
        return page;
    }

    /** Keeps the feedback on the customer's own placed order (as its orderReview): a vote from 1 to 5, answers to known questions. */
    private JsonElement addReview(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject feedback = call.body();
        JsonObject order = s.orders.get(String.valueOf(StandInServer.string(feedback, "orderId")));
        if (order == null || !StandInServer.string(account, "customerId").equals(StandInServer.string(order, "customerId")) || "0".equals(StandInServer.string(order, "orderStatus"))) {
            throw new StandInServer.ApiException("ORDER_NOT_FOUND", "No placed order " + StandInServer.string(feedback, "orderId"));
        }
        int vote = feedback.has("vote") && !feedback.get("vote").isJsonNull() ? feedback.get("vote").getAsInt() : 0;
        if (vote < 1 || vote > 5) {
            throw new StandInServer.ApiException("INVALID_VOTE", "The rating must be from 1 to 5");
        }
        if (feedback.has("answers") && feedback.get("answers").isJsonArray()) {
            for (JsonElement e : feedback.getAsJsonArray("answers")) {
                boolean known = false;
                for (JsonElement q : s.data.getAsJsonArray("surveyQuestions")) {
                    known |= q.getAsJsonObject().get("questionId").equals(e.getAsJsonObject().get("questionId"));
                }
                if (!known) {
                    throw new StandInServer.ApiException("QUESTION_NOT_FOUND", "No question " + e.getAsJsonObject().get("questionId"));
                }
            }
        }
        order.add("orderReview", feedback.deepCopy());
        return JsonNull.INSTANCE;
    }
}
