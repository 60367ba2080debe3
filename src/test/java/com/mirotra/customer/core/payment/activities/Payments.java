package com.mirotra.customer.core.payment.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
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
import app.common.utils.ApiLocator;
import app.payment.model.PaymentInstrument;
import app.payment.ui.OnlinePaymentFragment;
import launcher.AppLauncher;
import launcher.Host;
import rx.Single;

/** The payment tests' shared steps: an order made through the app's OrderModel, the payment screen as the order screen opens it, and the browser's part for the gateway's form. */
final class Payments {
    static final String PHONE = "+79990000015";
    static final String PASSWORD = "pay-pass-15";
    static final String TVERSKAYA = "5a0c1f3e-0000-4000-8000-000000000101";

    private Payments() {
    }

    /** As Host.idleUntil, with the main looper's clock going on as time does (the app delays some answers on it). */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    static <T> T await(Single<T> single) throws Exception {
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        single.subscribe(value -> result[0] = value == null ? "null" : value, e -> error[0] = e);
        if (!idleUntil(() -> result[0] != null || error[0] != null)) {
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
        OrderDto order = new OrderDto((String) null);
        order.store = await(Application.getComponent().getPreferences().getStore(TVERSKAYA));
        for (int i = 0; i < items.length; i += 2) {
            OrderItem item = new OrderItem();
            item.menuItemId = (String) items[i];
            item.quantity = (Integer) items[i + 1];
            item.name = item.menuItemId;
            item.localPrice = item.localTotalPrice = item.totalPrice = BigDecimal.ZERO;
            order.orderItems.add(item);
        }
        return await(Application.getComponent().getSharedData().updateOrder(order, true)).orderId;
    }

    /** The payment screen for the order, paid online (the store's "enter card" instrument), as OrderHolderFragment.showLocation opens it. */
    static ActivityController<PaymentActivity> open(String orderId) throws Exception {
        OrderDto order = await(Application.getComponent().getSharedData().getLocalOrder(orderId));
        PaymentInstrument online = PaymentInstrument.createForType(OrderDto.PaymentType.MOBILE, order.store.paymentProcessorType);
        return Robolectric.buildActivity(PaymentActivity.class, ActivityLauncher.createPaymentIntent(RuntimeEnvironment.getApplication(), orderId, online)).setup();
    }

    static JsonObject order(String orderId) throws Exception {
        return standin.OrderRoutes.order(Host.start(), orderId);
    }

    static List<String> screen(PaymentActivity activity) {
        return AppLauncher.texts(activity.getWindow().getDecorView());
    }

    static int rows(PaymentActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Clicks the list's row that shows the text, as a user taps it. */
    static void clickRow(PaymentActivity activity, int listId, String text) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no row " + text + ": " + AppLauncher.texts(list));
    }

    /** The web form's WebView once the app has loaded the gateway's form into it. */
    static WebView webForm(PaymentActivity activity) throws InterruptedException {
        if (!idleUntil(() -> activity.getCurrentFragment() instanceof OnlinePaymentFragment
                && activity.findViewById(R.id.payment_webview) != null
                && shadowOf((WebView) activity.findViewById(R.id.payment_webview)).getLastLoadedUrl() != null)) {
            throw new AssertionError("no web form: " + screen(activity));
        }
        return activity.findViewById(R.id.payment_webview);
    }

    /**
     * The browser's part: loads the form the app's WebView was given, types the card into it and
     * submits it, and hands each page the app's WebView client would see to that client.
     */
    static String browse(WebView webView, String pan, String expiry, String cvc) throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String formUrl = shadowOf(webView).getLastLoadedUrl();
        OkHttpClient browser = ApiLocator.getHttpClient().newBuilder().followRedirects(false).build();
        String html;
        try (Response form = browser.newCall(new Request.Builder().url(formUrl).build()).execute()) {
            html = form.body().string();
        }
        client.onPageStarted(webView, formUrl, null);
        client.onPageFinished(webView, formUrl);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher paymentId = Pattern.compile("name=\"paymentId\" value=\"([^\"]+)\"").matcher(html);
        action.find();
        paymentId.find();
        FormBody card = new FormBody.Builder().add("paymentId", paymentId.group(1)).add("pan", pan).add("expiry", expiry).add("cvc", cvc).build();
        String next;
        try (Response result = browser.newCall(new Request.Builder().url(okhttp3.HttpUrl.get(formUrl).resolve(action.group(1))).post(card).build()).execute()) {
            next = result.isRedirect() ? result.header("Location") : null;
            if (next == null) {
                return result.body().string();
            }
        }
        client.onPageStarted(webView, next, null);
        idleUntil(() -> true);
        return next;
    }
}
