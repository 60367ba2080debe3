/*
 * The stand-in's payment calls: the account's saved cards (processor bindings), the order's payment
 * properties, payments (TryPay, SavePayment, CancelPayment) and the payment gateway's own web form,
 * served under /gateway/ on the same HTTPS server. The gateway is a billing service: it declines
 * every charge unless a test's own call to approve(...) lets that order's payments through. A
 * payment the web form has not finished keeps the order "in process": CreateOrUpdate answers
 * ORDER_PAYMENT_INPROCESS until it is cancelled. The stores' processor settings come from
 * "storePaymentSettings" of seed-payment.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.ApiException;
import standin.StandInServer.Call;

public final class PaymentRoutes {
    static final String UNPAID = "1", PAID = "2";
    static final String CASH = "1", MOBILE = "4";
    /** The processors (Cardstream, BCC) whose app posts the fields of TryPay's requestPayload to get the gateway's form. */
    static final java.util.List<String> APP_POSTS_FORM = java.util.Arrays.asList("20", "23");

    private final StandInServer s;
    private final String gatewayUrl;

    PaymentRoutes(StandInServer s) {
        this.s = s;
        JsonArray settings = s.data.getAsJsonArray("storePaymentSettings");
        for (JsonElement e : settings != null ? settings : new JsonArray()) {
            JsonObject store = store(e.getAsJsonObject().get("storeId").getAsString());
            e.getAsJsonObject().entrySet().stream().filter(entry -> !entry.getKey().equals("storeId")).forEach(entry -> store.add(entry.getKey(), entry.getValue()));
        }
        s.routes.put("GET account/getpaymentprocessorbindings", this::bindings);
        s.routes.put("POST account/createpaymentprocessorbinding", this::createBinding);
        s.routes.put("POST account/deletepaymentprocessorbinding", this::deleteBinding);
        s.routes.put("POST orders/updatepaymentproperties", this::updatePaymentProperties);
        s.routes.put("POST orders/trypay", this::tryPay);
        s.routes.put("POST orders/cancelpayment", this::cancelPayment);
        s.routes.put("POST orders/savepayment", this::savePayment);
        StandInServer.Handler cart = s.routes.get("POST orders/createorupdate");
        if (cart != null) {
            s.routes.put("POST orders/createorupdate", call -> {
                JsonObject order = s.orders.get(String.valueOf(StandInServer.string(call.body(), "orderId")));
                if (order != null && inProcess(order)) {
                    throw new ApiException("ORDER_PAYMENT_INPROCESS", "A payment of the order is in process");
                }
                return cart.handle(call);
            });
        }
        gatewayUrl = s.context("/gateway/", this::gateway);
    }

    /** As the bank's test switch: from now on the gateway approves the charges of this order. */
    public static void approve(StandInServer s, String orderId) {
        if (!s.data.has("gatewayApproved")) {
            s.data.add("gatewayApproved", new JsonArray());
        }
        s.data.getAsJsonArray("gatewayApproved").add(orderId);
    }

    /**
     * The venue asks the customer to pay the placed, unpaid order (its staff's button). Returns the
     * push the customer's device then gets: {type, payload}.
     */
    public static Map<String, String> requestPayment(StandInServer s, String orderId) {
        JsonObject order = s.orders.get(orderId);
        if (order == null || PAID.equals(StandInServer.string(order, "paymentStatus")) || "0".equals(StandInServer.string(order, "orderStatus"))) {
            throw new IllegalStateException("order " + orderId + " is not placed and unpaid");
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("orderId", orderId);
        payload.add("amount", order.get("amount"));
        payload.add("orderNumber", order.get("number"));
        Map<String, String> push = new java.util.HashMap<>();
        push.put("type", "9");
        push.put("payload", s.gson.toJson(payload));
        return push;
    }

    /** The saved cards of the account with this phone number. */
    public static JsonArray cards(StandInServer s, String phone) {
        for (JsonElement e : s.data.getAsJsonArray("accounts")) {
            if (phone.equals(StandInServer.string(e.getAsJsonObject(), "phoneNumber"))) {
                return bindingsOf(e.getAsJsonObject());
            }
        }
        throw new IllegalArgumentException("No account " + phone);
    }

    /** Sets the store's payment processor, as the tenant's admin would. */
    public static void setProcessor(StandInServer s, String storeId, String processorType, String processorHash) {
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            if (storeId.equalsIgnoreCase(StandInServer.string(e.getAsJsonObject(), "id"))) {
                e.getAsJsonObject().addProperty("paymentProcessorType", processorType);
                e.getAsJsonObject().addProperty("paymentProcessorHash", processorHash);
            }
        }
    }

    //region saved cards

    private JsonElement bindings(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        String hash = StandInServer.string(processorStore(call.query.get("storeId")), "paymentProcessorHash");
        JsonArray results = new JsonArray();
        for (JsonElement e : bindingsOf(account)) {
            if (hash.equals(StandInServer.string(e.getAsJsonObject(), "paymentProcessorHash"))) {
                results.add(e);
            }
        }
        JsonObject page = new JsonObject();
        page.add("results", results);
        page.addProperty("count", results.size());
        return page;
    }

    /** Binds a card the processor checks (number, expiry, and the CVN when given) to the account. */
    private JsonElement createBinding(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject request = call.body();
        JsonObject store = processorStore(StandInServer.string(request, "storeId"));
        checkCard(StandInServer.string(request, "cardNumber"), expiry(StandInServer.string(request, "expirationDate")), StandInServer.string(request, "cvn"));
        return bind(account, store, StandInServer.string(request, "cardNumber"), StandInServer.string(request, "requestId"));
    }

    private JsonElement deleteBinding(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject request = call.body();
        JsonObject binding = binding(account, StandInServer.string(request, "bindingId"));
        bindingsOf(account).remove(binding);
        return JsonNull.INSTANCE;
    }

    private static JsonArray bindingsOf(JsonObject account) {
        if (!account.has("bindings")) {
            account.add("bindings", new JsonArray());
        }
        return account.getAsJsonArray("bindings");
    }

    private static JsonObject binding(JsonObject account, String bindingId) throws ApiException {
        for (JsonElement e : bindingsOf(account)) {
            if (e.getAsJsonObject().get("bindingId").getAsString().equals(bindingId)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiException("CARD_NOT_FOUND", "No saved card " + bindingId);
    }

    private static JsonObject bind(JsonObject account, JsonObject store, String number, String requestId) {
        JsonObject binding = new JsonObject();
        binding.addProperty("bindingId", UUID.randomUUID().toString());
        binding.addProperty("maskedPan", "**** " + number.substring(number.length() - 4));
        binding.add("processorType", store.get("paymentProcessorType"));
        binding.add("paymentProcessorHash", store.get("paymentProcessorHash"));
        binding.addProperty("requestId", requestId);
        bindingsOf(account).add(binding);
        return binding;
    }

    /** The processor's check of a card: a Luhn-valid number of 12 to 19 digits, an expiry not passed, a CVN of 3 or 4 digits when given. */
    static void checkCard(String number, YearMonth expiry, String cvn) throws ApiException {
        if (number == null || !number.matches("\\d{12,19}")) {
            throw new ApiException("INVALID_CARD", "The card number is not valid");
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        if (sum % 10 != 0) {
            throw new ApiException("INVALID_CARD", "The card number is not valid");
        }
        if (expiry == null || expiry.isBefore(YearMonth.now())) {
            throw new ApiException("CARD_EXPIRED", "The card has expired");
        }
        if (cvn != null && !cvn.isEmpty() && !cvn.matches("\\d{3,4}")) {
            throw new ApiException("INVALID_CARD", "The card's security code is not valid");
        }
    }

    /** The month of an ISO date the app sends as the card's expiry (the first of that month, local time, so a day is allowed for the zone). */
    private static YearMonth expiry(String isoDate) {
        return isoDate == null || isoDate.length() < 10 ? null : YearMonth.from(LocalDate.parse(isoDate.substring(0, 10)).plusDays(1));
    }

    /** "MM/YY" or the month and year apart, as the web form and the card payload give them. */
    private static YearMonth expiry(String month, String year) {
        try {
            return YearMonth.of(2000 + Integer.parseInt(year) % 100, Integer.parseInt(month));
        } catch (RuntimeException e) {
            return null;
        }
    }

    //endregion

    //region payments

    /** Sets how the order will be paid: a type the store takes, the cash to give change from, the tip. */
    private JsonElement updatePaymentProperties(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject request = call.body();
        JsonObject order = unpaidOrder(account, StandInServer.string(request, "orderId"));
        JsonObject store = store(StandInServer.string(order, "storeId"));
        String type = StandInServer.string(request, "paymentType");
        if (type != null && !takes(store, type)) {
            throw new ApiException("PAYMENT_TYPE_NOT_SUPPORTED", "The store does not take this payment type");
        }
        BigDecimal changeFrom = decimal(request, "changeFrom");
        if (CASH.equals(type) && changeFrom != null && changeFrom.signum() > 0 && changeFrom.compareTo(decimal(order, "amount")) < 0) {
            throw new ApiException("CHANGE_FROM_TOO_SMALL", "The change is given from at least the order's amount");
        }
        BigDecimal tips = decimal(request, "redeemSum");
        if (tips != null && tips.signum() < 0) {
            throw new ApiException("INVALID_TIP", "A tip can't be negative");
        }
        order.addProperty("paymentType", type);
        order.addProperty("wantPayBy", type);
        order.addProperty("changeFrom", CASH.equals(type) ? changeFrom : null);
        order.addProperty("tips", tips != null ? tips : BigDecimal.ZERO);
        return details(call, order);
    }

    /**
     * Charges a saved card (bindingId) or a card sent in additionalInfo at once, or starts the
     * gateway's web form. The tip is charged with the order's amount.
     */
    private JsonElement tryPay(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject request = call.body();
        JsonObject order = unpaidOrder(account, StandInServer.string(request, "orderId"));
        JsonObject store = processorStore(StandInServer.string(request, "storeId"));
        if (!StandInServer.string(store, "id").equalsIgnoreCase(StandInServer.string(order, "storeId"))) {
            throw new ApiException("STORE_NOT_FOUND", "The order is not of this store");
        }
        if (!StandInServer.string(store, "paymentProcessorType").equals(StandInServer.string(request, "transactionType"))) {
            throw new ApiException("PAYMENT_PROCESSOR_MISMATCH", "The store takes payments through another processor");
        }
        BigDecimal tip = decimal(request, "tipAmount");
        if (tip != null && tip.signum() < 0) {
            throw new ApiException("INVALID_TIP", "A tip can't be negative");
        }
        order.addProperty("tips", tip != null ? tip : BigDecimal.ZERO);
        JsonObject payment = new JsonObject();
        payment.addProperty("paymentId", UUID.randomUUID().toString());
        payment.addProperty("amount", decimal(order, "amount").add(tip != null ? tip : BigDecimal.ZERO));
        payment.addProperty("status", "started");
        payment.add("returnUrl", request.get("redirectUrl"));
        order.add("payment", payment);
        JsonObject form = new JsonObject();
        String bindingId = StandInServer.string(request, "bindingId");
        JsonObject card = cardPayload(StandInServer.string(request, "additionalInfo"));
        if (bindingId != null) {
            JsonObject binding = binding(account, bindingId);
            payment.add("maskedPan", binding.get("maskedPan"));
            charge(order, payment);
            form.add("binding", binding);
        } else if (card != null) {
            String number = StandInServer.string(card, "Number");
            checkCard(number, expiry(StandInServer.string(card, "ExpiryMonth"), StandInServer.string(card, "ExpiryYear")), StandInServer.string(card, "CVN"));
            payment.addProperty("maskedPan", "**** " + number.substring(number.length() - 4));
            charge(order, payment);
            form.add("binding", bind(account, store, number, null));
        } else {
            form.addProperty("formUrl", gatewayUrl + "form?paymentId=" + payment.get("paymentId").getAsString());
            if (APP_POSTS_FORM.contains(StandInServer.string(store, "paymentProcessorType"))) {
                // This gateway's form is asked for with a post of the given fields, which the app makes itself.
                form.addProperty("formUrl", gatewayUrl + "form");
                form.addProperty("requestPayload", s.gson.toJson(Collections.singletonMap("paymentId", payment.get("paymentId").getAsString())));
            }
            form.addProperty("redirectUrl", StandInServer.string(request, "redirectUrl") + "?paymentId=" + payment.get("paymentId").getAsString());
        }
        return form;
    }

    /** Finishes the order's payment: paid, or an error for a declined or unfinished one. A card the customer chose to keep on the web form is saved. */
    private JsonElement savePayment(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject order = ownOrder(account, StandInServer.string(call.body(), "orderId"));
        JsonObject payment = order.getAsJsonObject("payment");
        String status = payment == null ? null : StandInServer.string(payment, "status");
        if ("paid".equals(status)) {
            if (payment.has("keepCard")) {
                JsonObject store = store(StandInServer.string(order, "storeId"));
                bind(account, store, StandInServer.string((JsonObject) payment.remove("keepCard"), "number"), null);
            }
            return JsonNull.INSTANCE;
        }
        if ("declined".equals(status)) {
            throw new ApiException("PAYMENT_DECLINED", "The bank declined the payment");
        }
        throw new ApiException("PAYMENT_NOT_COMPLETED", "The order has no finished payment");
    }

    private JsonElement cancelPayment(Call call) throws ApiException {
        JsonObject account = call.requireSession().account;
        JsonObject order = unpaidOrder(account, call.query.get("orderId"));
        if (!inProcess(order)) {
            throw new ApiException("PAYMENT_NOT_FOUND", "The order has no payment in process");
        }
        order.getAsJsonObject("payment").addProperty("status", "canceled");
        return JsonNull.INSTANCE;
    }

    /** The bank's answer: approved only for an order a test approved; a declined charge fails the call. */
    private void charge(JsonObject order, JsonObject payment) throws ApiException {
        if (approved(order)) {
            payment.addProperty("status", "paid");
            order.addProperty("paymentStatus", PAID);
        } else {
            payment.addProperty("status", "declined");
            throw new ApiException("PAYMENT_DECLINED", "The bank declined the payment");
        }
    }

    private boolean approved(JsonObject order) {
        JsonArray approved = s.data.getAsJsonArray("gatewayApproved");
        return approved != null && StandInServer.contains(approved, StandInServer.string(order, "orderId"));
    }

    private static boolean inProcess(JsonObject order) {
        JsonObject payment = order.getAsJsonObject("payment");
        return payment != null && "started".equals(StandInServer.string(payment, "status"));
    }

    private static JsonObject cardPayload(String additionalInfo) {
        try {
            JsonElement info = additionalInfo == null ? null : JsonParser.parseString(additionalInfo);
            return info != null && info.isJsonObject() && info.getAsJsonObject().has("Number") ? info.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    //endregion

    //region the gateway's web form

    /** GET form?paymentId= (or a POST of paymentId) shows the card form; POST pay charges the card and redirects to the app's return URL. */
    private void gateway(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/gateway/".length());
        System.out.println("stand-in gateway: " + exchange.getRequestMethod() + " " + path);
        if (path.equals("form")) {
            Map<String, String> asked = "POST".equals(exchange.getRequestMethod())
                    ? StandInServer.parseQuery(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    : StandInServer.parseQuery(exchange.getRequestURI().getRawQuery());
            JsonObject[] found = payment(asked.get("paymentId"));
            page(exchange, found == null ? 404 : 200, found == null ? "<html><body>No such payment</body></html>" : form(found[1], null));
            return;
        }
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("pay")) {
            Map<String, String> fields = StandInServer.parseQuery(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JsonObject[] found = payment(fields.get("paymentId"));
            if (found == null || !"started".equals(StandInServer.string(found[1], "status"))) {
                page(exchange, 404, "<html><body>No payment in process</body></html>");
                return;
            }
            JsonObject order = found[0];
            JsonObject payment = found[1];
            String number = String.valueOf(fields.get("pan")).replaceAll("\\s", "");
            String[] expiry = String.valueOf(fields.get("expiry")).split("/");
            try {
                checkCard(number, expiry.length == 2 ? expiry(expiry[0], expiry[1]) : null, fields.get("cvc"));
            } catch (ApiException e) {
                page(exchange, 200, form(payment, e.getMessage()));
                return;
            }
            payment.addProperty("maskedPan", "**** " + number.substring(number.length() - 4));
            try {
                charge(order, payment);
                if (fields.containsKey("saveCard")) {
                    payment.add("keepCard", s.gson.toJsonTree(Collections.singletonMap("number", number)));
                }
            } catch (ApiException declined) {
                System.out.println("stand-in gateway: declined " + StandInServer.string(payment, "paymentId"));
            }
            String location = StandInServer.string(payment, "returnUrl") + "?paymentId=" + StandInServer.string(payment, "paymentId")
                    + "&result=" + StandInServer.string(payment, "status");
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        page(exchange, 404, "<html><body>Not found</body></html>");
    }

    private String form(JsonObject payment, String error) {
        return "<html><body><form method=\"post\" action=\"/gateway/pay\">"
                + (error != null ? "<p class=\"error\">" + error + "</p>" : "")
                + "<p>Amount: " + payment.get("amount").getAsString() + "</p>"
                + "<input type=\"hidden\" name=\"paymentId\" value=\"" + StandInServer.string(payment, "paymentId") + "\"/>"
                + "<input name=\"pan\"/><input name=\"expiry\" placeholder=\"MM/YY\"/><input name=\"cvc\"/>"
                + "<input type=\"checkbox\" name=\"saveCard\" value=\"1\"/>"
                + "<button type=\"submit\">Pay</button></form></body></html>";
    }

    /** {order, payment} of the payment with this id, or null. */
    private JsonObject[] payment(String paymentId) {
        for (JsonObject order : s.orders.values()) {
            JsonObject payment = order.getAsJsonObject("payment");
            if (payment != null && StandInServer.string(payment, "paymentId").equals(paymentId)) {
                return new JsonObject[] {order, payment};
            }
        }
        return null;
    }

    private static void page(HttpExchange exchange, int status, String html) throws IOException {
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    //endregion

    /** The order as GetOrder answers it (the order calls' details), or as it is kept before those calls exist. */
    private JsonElement details(Call call, JsonObject order) throws ApiException {
        StandInServer.Handler getOrder = s.routes.get("GET orders/getorder");
        if (getOrder == null) {
            return order;
        }
        return getOrder.handle(s.new Call(call.exchange, Collections.singletonMap("orderId", StandInServer.string(order, "orderId")), null));
    }

    private JsonObject ownOrder(JsonObject account, String orderId) throws ApiException {
        JsonObject order = orderId == null ? null : s.orders.get(orderId);
        if (order == null || !StandInServer.string(account, "customerId").equals(StandInServer.string(order, "customerId"))) {
            throw new ApiException("ORDER_NOT_FOUND", "No order " + orderId);
        }
        return order;
    }

    private JsonObject unpaidOrder(JsonObject account, String orderId) throws ApiException {
        JsonObject order = ownOrder(account, orderId);
        if (PAID.equals(StandInServer.string(order, "paymentStatus"))) {
            throw new ApiException("ORDER_ALREADY_PAID", "The order is already paid");
        }
        return order;
    }

    private JsonObject store(String storeId) {
        for (JsonElement e : s.data.getAsJsonArray("stores")) {
            if (StandInServer.string(e.getAsJsonObject(), "id").equalsIgnoreCase(String.valueOf(storeId))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A store that takes online payments: a processor with its hash, and the mobile payment type enabled. */
    private JsonObject processorStore(String storeId) throws ApiException {
        JsonObject store = store(storeId);
        if (store == null) {
            throw new ApiException("STORE_NOT_FOUND", "No store " + storeId);
        }
        if (StandInServer.string(store, "paymentProcessorHash") == null || !takes(store, MOBILE)) {
            throw new ApiException("PAYMENT_NOT_SUPPORTED", "The store takes no online payments");
        }
        return store;
    }

    private static boolean takes(JsonObject store, String paymentType) {
        for (JsonElement e : store.getAsJsonArray("supportedPaymentTypes")) {
            JsonObject type = e.getAsJsonObject();
            if (paymentType.equals(StandInServer.string(type, "paymentType")) && type.get("isEnabled").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static BigDecimal decimal(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsBigDecimal();
    }
}
