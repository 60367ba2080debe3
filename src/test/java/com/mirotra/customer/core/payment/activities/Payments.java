/*
 * Shared steps for the payment tests, working through the app's own components. Orders are built
 * as OrderDto and sent or saved through OrderModel, screens are opened with ActivityLauncher's
 * intents, and rows are found by the texts that AppLauncher.texts reads from the views. Every wait
 * goes through Host.idleUntil, and a false result becomes an AssertionError that lists what the
 * screen showed. For the gateway, browse plays the browser with an OkHttp client that does not
 * follow redirects, and runBindingPayment plays the system's part for the binding IntentService
 * and hands its report back to the activity.
 */
package com.mirotra.customer.core.payment.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.order.services.BindingPaymentService;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.common.util.ActivityLauncher;
import app.constants.Constants;
import app.common.utils.ApiLocator;
import app.payment.model.PaymentInstrument;
import app.payment.ui.PaymentFragment;
import app.payment.ui.TipsFragment;
import app.payment.ui.OnlinePaymentFragment;
import launcher.AppLauncher;
import launcher.Host;
import rx.Single;

/** The payment tests' shared steps: an order made through the app's OrderModel, the payment screen as the order screen opens it, and the browser's part for the gateway's form. */
public final class Payments {
    /**
     * The account every payment test signs in with; TVERSKAYA is the store id used by drafts,
     * carts and processor changes.
     */
    public static final String PHONE = "+79990000015";
    public static final String PASSWORD = "pay-pass-15";
    public static final String TVERSKAYA = "5a0c1f3e-0000-4000-8000-000000000101";

    private Payments() {
    }


    /**
     * Blocks the test on an rx Single by letting Host.idleUntil run until either callback fires;
     * it fails with "no answer" if neither does and wraps any error in an AssertionError.
     */
    public static <T> T await(Single<T> single) throws Exception {
        // One-element arrays let the lambdas set results, since lambdas can only capture
        // effectively final locals.
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        // A null value is stored as the string "null" so that it differs from the still-null slot
        // meaning no answer yet; the read below turns it back into null.
        single.subscribe(value -> result[0] = value == null ? "null" : value, e -> error[0] = e);
        if (!Host.idleUntil(() -> result[0] != null || error[0] != null)) {
            throw new AssertionError("no answer");
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        @SuppressWarnings("unchecked") T value = "null".equals(result[0]) ? null : (T) result[0];
        return value;
    }

    /** A draft of Tverskaya with the menu items (id, quantity pairs), sent to the server as the cart sends it; returns its id. */
    static String draft(Object... items) throws Exception {
        // The (String) null argument selects OrderDto's String constructor among its overloads.
        OrderDto order = new OrderDto((String) null);
        order.store = await(Application.getComponent().getStoreRepository().getStore(TVERSKAYA));
        // Items come in id, quantity pairs: for ("item-water", 1) the loop runs once. Prices are
        // left at zero, so the amount the server charges (240 in PaymentRequestTest) does not come
        // from them.
        for (int i = 0; i < items.length; i += 2) {
            OrderItem item = new OrderItem();
            item.menuItemId = (String) items[i];
            // The cast needs an Integer, so quantities must be int values; an odd-length items
            // array fails here on items[i + 1].
            item.quantity = (Integer) items[i + 1];
            item.name = item.menuItemId;
            item.localPrice = item.localTotalPrice = item.totalPrice = BigDecimal.ZERO;
            order.orderItems.add(item);
        }
        // Sends the draft through OrderModel.updateOrder and returns the id from the reply, which
        // open, order and the tests key on.
        return await(Application.getComponent().getOrderModel().updateOrder(order, true)).orderId;
    }

    /** The cart of Tverskaya with the menu items, opened on the order screen as the cart's checkout button opens it (ActivityLauncher.openOrder). */
    public static ActivityController<OrderActivity> orderScreen(Object... items) throws Exception {
        OrderDto order = new OrderDto();
        order.store = await(Application.getComponent().getStoreRepository().getStore(TVERSKAYA));
        for (int i = 0; i < items.length; i += 2) {
            OrderItem item = new OrderItem();
            item.menuItemId = (String) items[i];
            item.quantity = (Integer) items[i + 1];
            item.name = item.menuItemId;
            item.localPrice = item.localTotalPrice = item.totalPrice = BigDecimal.ZERO;
            order.orderItems.add(item);
        }
        // Unlike draft, this order is only saved through OrderModel.saveOrder, and the order
        // screen opened below shows it as the cart.
        Application.getComponent().getOrderModel().saveOrder(order);
        Intent intent = ActivityLauncher.createOrderIntent(RuntimeEnvironment.getApplication(), null, TVERSKAYA, null, false);
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        OrderActivity activity = controller.get();
        // The cart may take a while to appear, so the test waits for the checkout button; on
        // failure the error lists the screen's texts to show where it stopped.
        if (!Host.idleUntil(() -> activity.findViewById(R.id.checkoutButton) != null)) {
            throw new AssertionError("no cart: " + AppLauncher.texts(activity.getWindow().getDecorView()));
        }
        activity.findViewById(R.id.checkoutButton).performClick();
        // Done once the details page shows and its Payment row can be found, which may need
        // orderRow to scroll.
        if (!Host.idleUntil(() -> AppLauncher.texts(activity.getWindow().getDecorView()).contains("Order details") && orderRow(activity, "Payment") != null)) {
            throw new AssertionError("no order: " + AppLauncher.texts(activity.getWindow().getDecorView()));
        }
        return controller;
    }

    /** The order screen's row whose title is the text (its clickable part), scrolled to as a user would, or null. */
    public static View orderRow(android.app.Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.orderItemsList);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Each adapter position is scrolled to and the main looper idled so the RecyclerView
            // lays that row out; rows off screen have no child view until then.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                List<String> texts = AppLauncher.texts(list.getChildAt(c));
                // Only a row's first text, its title, is matched, so a row whose value happens to
                // equal the title does not count.
                if (!texts.isEmpty() && texts.get(0).equals(title)) {
                    View clickable = list.getChildAt(c).findViewById(R.id.selectableRow);
                    // Falls back to the whole row when the row has no selectableRow child.
                    return clickable != null ? clickable : list.getChildAt(c);
                }
            }
        }
        return null;
    }

    /** The row of the payment instrument list on top (a list pushed again stands over the old one) showing the text (its clickable part), or null. */
    public static View instrumentRow(android.app.Activity activity, String text) {
        List<RecyclerView> lists = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), lists);
        // collect walks the views depth-first in child order, so the last shown list it finds is
        // taken as the top one.
        RecyclerView list = lists.isEmpty() ? null : lists.get(lists.size() - 1);
        for (int c = 0; list != null && c < list.getChildCount(); c++) {
            if (AppLauncher.texts(list.getChildAt(c)).contains(text)) {
                // Can return null when the matching row has no selectableRow child.
                return list.getChildAt(c).findViewById(R.id.selectableRow);
            }
        }
        return null;
    }

    private static void collect(View view, List<RecyclerView> lists) {
        // isShown is false for a list inside a hidden parent, so such lists are not collected.
        if (view.getId() == R.id.payment_instrumentList && view.isShown()) {
            lists.add((RecyclerView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** The payment screen for the order, paid online (the store's "enter card" instrument), as OrderHolderFragment.showLocation opens it. */
    static ActivityController<PaymentActivity> open(String orderId) throws Exception {
        OrderDto order = await(Application.getComponent().getOrderModel().getLocalOrder(orderId));
        // Reads the app's local copy of the order and builds the MOBILE instrument for its store's
        // processor type, so the processor the store had when the draft fetched it decides which
        // flow Pay starts.
        PaymentInstrument online = PaymentInstrument.createForType(OrderDto.PaymentType.MOBILE, order.store.paymentProcessorType);
        return Robolectric.buildActivity(PaymentActivity.class, ActivityLauncher.createPaymentIntent(RuntimeEnvironment.getApplication(), orderId, online)).setup();
    }

    public static JsonObject order(String orderId) throws Exception {
        // Reads the order as the server holds it, not the app's copy.
        return standin.OrderRoutes.order(Host.start(), orderId);
    }

    static List<String> screen(android.app.Activity activity) {
        return AppLauncher.texts(activity.getWindow().getDecorView());
    }

    /** Waits for the tips step, keeps the offered tip and waits for the Pay button. */
    static void toThePayButton(PaymentActivity activity) throws InterruptedException {
        // The step counts as ready only when the tips list has 4 rows; rows returns -1 while the
        // list or its adapter does not exist yet.
        assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof TipsFragment && rows(activity, R.id.payment_tipsValues) == 4));
        activity.findViewById(R.id.payment_tipsOk).performClick();
        assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof PaymentFragment && activity.findViewById(R.id.payButton).isShown()));
    }

    static int rows(PaymentActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Clicks the list's row that shows the text, as a user taps it. */
    static void clickRow(PaymentActivity activity, int listId, String text) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // The wait's result is not checked; an empty list falls through to the AssertionError,
        // which names the list's texts.
        Host.idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                Host.idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no row " + text + ": " + AppLauncher.texts(list));
    }

    /**
     * The system's part for the off-screen payment: runs BindingPaymentService as Android runs an
     * IntentService (onHandleIntent on its worker thread) and hands what it reports to the activity
     * that asked, as the activity's pending result would (Robolectric's activities make none, so
     * the report goes through a pending broadcast the test reads). Returns the report.
     */
    static Intent runBindingPayment(PaymentActivity activity) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Takes the service intent the app started; Robolectric records it without running the
        // service.
        Intent service = shadowOf(app).getNextStartedService();
        // A broadcast PendingIntent stands in for the activity's missing result; FLAG_MUTABLE lets
        // the service add its extras when it sends it, and the RESULT action is how report finds
        // it.
        service.putExtra(Constants.EXTRA_PAYMENT_ACTIVITY_RESULT, PendingIntent.getBroadcast(app, 0, new Intent(RESULT), PendingIntent.FLAG_MUTABLE));
        // Start id 1 with flags 0 is what a first delivery carries.
        Robolectric.buildIntentService(BindingPaymentService.class, service).create().get().onStartCommand(service, 0, 1);
        if (!Host.idleUntil(() -> report(app) != null)) {
            throw new AssertionError("the payment service reported nothing");
        }
        Intent report = report(app);
        // A report with an error message is delivered as RESULT_CANCELED and any other as
        // RESULT_OK, with the report as the result data in both cases.
        shadowOf(activity).callOnActivityResult(1, report.hasExtra(Constants.EXTRA_ERROR_MESSAGE) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, report);
        return report;
    }

    private static final String RESULT = "test.payment.result";

    private static Intent report(android.app.Application app) {
        // Returns the first broadcast the application sent with action RESULT, or null before the
        // service sends one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (RESULT.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    /** The web form's WebView once the app has loaded the gateway's form into it. */
    static WebView webForm(PaymentActivity activity) throws InterruptedException {
        // The form counts as loaded once the WebView has either a loaded URL or HTML data with a
        // base URL; browse handles both cases.
        if (!Host.idleUntil(() -> activity.getCurrentFragment() instanceof OnlinePaymentFragment
                && activity.findViewById(R.id.payment_webview) != null
                && (shadowOf((WebView) activity.findViewById(R.id.payment_webview)).getLastLoadedUrl() != null
                        || shadowOf((WebView) activity.findViewById(R.id.payment_webview)).getLastLoadDataWithBaseURL() != null))) {
            throw new AssertionError("no web form: " + screen(activity));
        }
        return activity.findViewById(R.id.payment_webview);
    }

    /**
     * The browser's part: loads the form the app's WebView was given, types the card into it and
     * submits it, and hands each page the app's WebView client would see to that client.
     */
    static String browse(WebView webView, String pan, String expiry, String cvc) throws Exception {
        return browse(webView, pan, expiry, cvc, false);
    }

    /** As browse, ticking the form's box that keeps the card for later payments when keepCard is set. */
    static String browse(WebView webView, String pan, String expiry, String cvc, boolean keepCard) throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A copy of the app's own HTTP client with redirects turned off, so the gateway's redirect
        // after submit can be caught and handed to the WebView client.
        OkHttpClient browser = ApiLocator.getHttpClient().newBuilder().followRedirects(false).build();
        String formUrl = shadowOf(webView).getLastLoadedUrl();
        String html;
        if (formUrl != null) {
            try (Response form = browser.newCall(new Request.Builder().url(formUrl).build()).execute()) {
                html = form.body().string();
            }
        } else {
            // The app fetched the form itself and gave the WebView its HTML with the form's URL as base.
            formUrl = shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl;
            html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }
        // The page callbacks for the form are replayed first, in the order a WebView calls them
        // when a page loads.
        client.onPageStarted(webView, formUrl, null);
        client.onPageFinished(webView, formUrl);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher paymentId = Pattern.compile("name=\"paymentId\" value=\"([^\"]+)\"").matcher(html);
        // Only the first match of each pattern is used; if either is missing, find returns false
        // and group(1) below throws IllegalStateException.
        action.find();
        paymentId.find();
        FormBody.Builder fields = new FormBody.Builder().add("paymentId", paymentId.group(1)).add("pan", pan).add("expiry", expiry).add("cvc", cvc);
        // saveCard is sent only when the form offers the box, so keepCard has no effect on forms
        // without it.
        if (keepCard && html.contains("name=\"saveCard\"")) {
            fields.add("saveCard", "1");
        }
        FormBody card = fields.build();
        String next;
        // The form's action is resolved against the form URL, so a relative action posts to a path
        // beside the form.
        try (Response result = browser.newCall(new Request.Builder().url(okhttp3.HttpUrl.get(formUrl).resolve(action.group(1))).post(card).build()).execute()) {
            // A redirect means the gateway has finished: its Location goes to onPageStarted so the
            // app's client sees the return URL. Any other answer is returned as HTML, as in the
            // invalid-card case.
            next = result.isRedirect() ? result.header("Location") : null;
            if (next == null) {
                return result.body().string();
            }
        }
        client.onPageStarted(webView, next, null);
        Host.idleUntil(() -> true);
        return next;
    }
}
