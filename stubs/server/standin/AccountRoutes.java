/*
 * The stand-in's Account/* calls beside the core's login, refresh and logout: registration status
 * and registration, sign-in by an external (Facebook) token, password reset by a code written to the
 * log (its stand-in for SMS and e-mail), and account removal.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each handler is registered under a method-and-path key in the server's route table, reads and
 * changes the accounts, registration fields and external identities of the server's shared data in
 * place, and reports failures by throwing ApiException with a code. Accounts are matched by exact
 * phone or case-insensitive e-mail. A reset code stays in resetCodes, keyed by customer id, from
 * forgotPassword until a matching confirmForgotPassword removes it, and a newer request for the
 * same account overwrites it. Registering an account that exists but lacks a required field
 * completes it instead of failing. Removing an account also drops every access and refresh session
 * that holds that same account object.
 */
final class AccountRoutes {
    /** Registration field types, as the app numbers them, and the account field each one fills. */
    private static final String[] FIELD_KEYS = {null, "phoneNumber", "firstName", "lastName", "email", "password", "birthDate"};

    private final StandInServer s;
    private final SecureRandom random = new SecureRandom();
    /** The password reset code last sent, by customer id. */
    private final Map<String, String> resetCodes = new ConcurrentHashMap<>();

    AccountRoutes(StandInServer s) {
        this.s = s;
        s.routes.put("GET account/getcustomerinfo", this::customerInfo);
        s.routes.put("POST account/register", this::register);
        s.routes.put("POST account/externallogin", this::externalLogin);
        s.routes.put("POST account/externalregister", this::externalRegister);
        s.routes.put("POST account/forgotpassword", this::forgotPassword);
        s.routes.put("POST account/confirmforgotpassword", this::confirmForgotPassword);
        s.routes.put("POST account/removeaccount", this::removeAccount);
    }

    /** The account with this phone number or e-mail, or null. */
    private JsonObject account(String contact) {
        for (JsonElement e : s.data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (contact != null && (contact.equals(StandInServer.string(account, "phoneNumber")) || contact.equalsIgnoreCase(StandInServer.string(account, "email")))) {
                return account;
            }
        }
        return null;
    }

    /** Whether every required registration field of the account is filled. */
    private boolean complete(JsonObject account) {
        for (JsonElement e : s.data.getAsJsonArray("registrationFields")) {
            JsonObject field = e.getAsJsonObject();
            String value = StandInServer.string(account, FIELD_KEYS[field.get("type").getAsInt()]);
            if (field.get("isRequired").getAsBoolean() && (value == null || value.isEmpty())) {
                return false;
            }
        }
        return true;
    }

    private JsonElement customerInfo(StandInServer.Call call) throws StandInServer.ApiException {
        String phone = call.query.get("phone");
        if (phone == null || phone.isEmpty()) {
            throw new StandInServer.ApiException("VALIDATION_ERROR", "The phone is required");
        }
        JsonObject account = account(phone);
        JsonObject status = new JsonObject();
        status.addProperty("isExisting", account != null);
        status.addProperty("isRegistrationComplete", account != null && complete(account));
        JsonArray fields = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("registrationFields")) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            String key = FIELD_KEYS[field.get("type").getAsInt()];
            if (!"password".equals(key)) {
                field.addProperty("value", "phoneNumber".equals(key) ? phone : StandInServer.string(account, key));
            }
            fields.add(field);
        }
        status.add("fields", fields);
        return status;
    }

    /** Creates the account of the phone, or completes one that exists without its required fields. */
    private JsonElement register(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject body = call.body();
        String phone = StandInServer.string(body, "homephone");
        JsonObject account = account(phone);
        if (account != null && complete(account)) {
            throw new StandInServer.ApiException("ACCOUNT_ALREADY_EXISTS", "An account with this phone already exists");
        }
        JsonObject values = new JsonObject();
        values.addProperty("phoneNumber", phone);
        for (String key : new String[] {"firstName", "lastName", "email", "password", "birthDate"}) {
            values.add(key, body.has(key) ? body.get(key) : JsonNull.INSTANCE);
        }
        if (!complete(values)) {
            throw new StandInServer.ApiException("VALIDATION_ERROR", "A required field is empty");
        }
        String email = StandInServer.string(values, "email");
        JsonObject other = email == null || email.isEmpty() ? null : account(email);
        if (other != null && other != account) {
            throw new StandInServer.ApiException("ACCOUNT_ALREADY_EXISTS", "An account with this e-mail already exists");
        }
        if (account == null) {
            account = new JsonObject();
            account.addProperty("customerId", "c-" + UUID.randomUUID());
            account.add("favoriteStores", new JsonArray());
            s.data.getAsJsonArray("accounts").add(account);
        }
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            account.add(entry.getKey(), entry.getValue());
        }
        if (!account.has("contacts")) {
            account.add("contacts", newContacts(phone, email));
        }
        return JsonNull.INSTANCE;
    }

    /** A new account's contacts: its phone, which it signs in with, and its e-mail, both still to be confirmed. */
    private static JsonArray newContacts(String phone, String email) {
        JsonArray contacts = new JsonArray();
        String[][] values = {{phone, "2"}, {email, "1"}};
        for (String[] value : values) {
            if (value[0] != null && !value[0].isEmpty()) {
                JsonObject contact = new JsonObject();
                contact.addProperty("contactValue", value[0]);
                contact.addProperty("contactType", value[1]);
                contact.addProperty("isConfirmed", false);
                contact.addProperty("loginUse", value[0].equals(phone));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /** The external identity the provider's token names. */
    private JsonObject identity(JsonObject body) throws StandInServer.ApiException {
        for (JsonElement e : s.data.getAsJsonArray("externalIdentities")) {
            JsonObject identity = e.getAsJsonObject();
            if (identity.get("externalProvider").getAsString().equals(StandInServer.string(body, "externalProvider"))
                    && identity.get("verifyToken").getAsString().equals(StandInServer.string(body, "verifyToken"))) {
                return identity;
            }
        }
        throw new StandInServer.ApiException("LOGIN_FAILED", "The external token is not valid");
    }

    private static String externalKey(JsonObject identity) {
        return identity.get("externalProvider").getAsString() + ":" + identity.get("userId").getAsString();
    }

    private JsonElement externalLogin(StandInServer.Call call) throws StandInServer.ApiException {
        String key = externalKey(identity(call.body()));
        for (JsonElement e : s.data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (StandInServer.contains(account.getAsJsonArray("externalLogins"), key)) {
                return s.issueTokens(new StandInServer.Session(account));
            }
        }
        throw new StandInServer.ApiException("ACCOUNT_NOT_FOUND", "No account is linked to this external login");
    }

    /** Links the external identity to the account of the phone, creating that account when there is none. */
    private JsonElement externalRegister(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject body = call.body();
        JsonObject identity = identity(body);
        String phone = StandInServer.string(body, "phoneNumber");
        if (phone == null || phone.isEmpty()) {
            throw new StandInServer.ApiException("VALIDATION_ERROR", "The phone is required");
        }
        JsonObject account = account(phone);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("customerId", "c-" + UUID.randomUUID());
            account.addProperty("phoneNumber", phone);
            account.addProperty("firstName", StandInServer.string(identity, "name"));
            account.add("favoriteStores", new JsonArray());
            account.add("contacts", newContacts(phone, null));
            s.data.getAsJsonArray("accounts").add(account);
        }
        if (!account.has("externalLogins")) {
            account.add("externalLogins", new JsonArray());
        }
        if (!StandInServer.contains(account.getAsJsonArray("externalLogins"), externalKey(identity))) {
            account.getAsJsonArray("externalLogins").add(externalKey(identity));
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement forgotPassword(StandInServer.Call call) throws StandInServer.ApiException {
        String contact = StandInServer.string(call.body(), "value");
        JsonObject account = account(contact);
        if (account == null) {
            throw new StandInServer.ApiException("ACCOUNT_NOT_FOUND", "No account with this phone or e-mail");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(StandInServer.string(account, "customerId"), code);
        System.out.println("stand-in: message to " + contact + ": your password reset code is " + code);
        return JsonNull.INSTANCE;
    }

    private JsonElement confirmForgotPassword(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject body = call.body();
        JsonObject account = account(StandInServer.string(body, "contact"));
        String code = account == null ? null : resetCodes.get(StandInServer.string(account, "customerId"));
        if (code == null || !code.equals(StandInServer.string(body, "confirmationCode"))) {
            throw new StandInServer.ApiException("INVALID_CONFIRMATION_CODE", "The confirmation code is not valid");
        }
        String password = StandInServer.string(body, "newPassword");
        if (password == null || password.isEmpty()) {
            throw new StandInServer.ApiException("VALIDATION_ERROR", "The new password is empty");
        }
        account.addProperty("password", password);
        resetCodes.remove(StandInServer.string(account, "customerId"));
        return JsonNull.INSTANCE;
    }

    /** Removes the account of the access token and ends all of its sessions. */
    private JsonElement removeAccount(StandInServer.Call call) throws StandInServer.ApiException {
        JsonObject account = call.requireSession().account;
        s.data.getAsJsonArray("accounts").remove(account);
        s.accessTokens.values().removeIf(session -> session.account == account);
        s.refreshTokens.values().removeIf(session -> session.account == account);
        return JsonNull.INSTANCE;
    }
}
