package com.mirotra.customer.core.payment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.payment.ui.OnlinePaymentFragment;
import app.payment.ui.PaymentFragment;
import app.payment.ui.TipsFragment;
import launcher.Host;
import standin.PaymentRoutes;
import standin.StandInServer;

/** J41, J45, J46: the gateway's web form, a tip on the way, and a payment left unfinished. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebFormPaymentTest {
    /** The account that keeps the card of J41's form (its own, so other tests' card lists stay theirs). */
    static final String KEEPS_CARD = "+79990001598";
    /**
     * Set once by startServer before any test runs.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /** J41 and J45: a 10 % tip, then the card typed into the gateway's form pays the order and is kept for later. */
    @Test
    public void paysTheOrderWithATipThroughTheGatewaysForm() throws Exception {
        // Signs in as KEEPS_CARD with its own password, so the card count checked below belongs to
        // this account alone.
        Host.signIn(KEEPS_CARD, "pay-pass-1598");
        // Three lemonades at 150.00 make a subtotal of 450.00.
        String orderId = Payments.draft("item-lemonade", 3);
        try (ActivityController<PaymentActivity> controller = Payments.open(orderId)) {
            PaymentActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof TipsFragment && Payments.rows(activity, R.id.payment_tipsValues) == 4));
            Payments.clickRow(activity, R.id.payment_tipsValues, "10%");
            activity.findViewById(R.id.payment_tipsOk).performClick();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof PaymentFragment && activity.findViewById(R.id.payButton).isShown()));
            // The tip reaches the server when OK is pressed, before Pay: 10 % of 450.00 is 45.00.
            assertEquals(0, new java.math.BigDecimal("45.00").compareTo(Payments.order(orderId).get("tips").getAsBigDecimal()));

            activity.findViewById(R.id.payButton).performClick();
            // Waits for the form and hands back its WebView.
            WebView webView = Payments.webForm(activity);
            // A picture of the gateway's page that fails to load leaves the form open.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, Host.pageResource("https://cdn.gateway.example/logo.png"), hostNotFound());
            // The condition holds at once and its result is not asserted. The call only gives
            // queued work a chance to run before the fragment is checked.
            Host.idleUntil(() -> true);
            // On failure, the message shows the screen's texts.
            assertTrue(Payments.screen(activity).toString(), activity.getCurrentFragment() instanceof OnlinePaymentFragment);
            PaymentRoutes.approve(server, orderId);
            // Read after the approval and before submitting, so exactly one new card is expected.
            int cards = PaymentRoutes.cards(server, KEEPS_CARD).size();
            // Unlike the call in paysThroughAFormTheAppFetchesItself, this one passes a trailing
            // true, and the test then expects one more saved card.
            Payments.browse(webView, "4111 1111 1111 1111", "12/30", "123", true);

            assertTrue(Host.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_success_payment))));
            JsonObject order = Payments.order(orderId);
            assertEquals("2", order.get("paymentStatus").getAsString());
            // 450.00 for the order plus the 45.00 tip gives the 495.00 held as the payment's
            // amount.
            assertEquals(0, new java.math.BigDecimal("495.00").compareTo(order.getAsJsonObject("payment").get("amount").getAsBigDecimal()));
            assertEquals("the card kept on the form is saved with the payment", cards + 1, PaymentRoutes.cards(server, KEEPS_CARD).size());
        }
    }

    /** The error a WebView reports when the host of a request cannot be found. */
    private static WebResourceError hostNotFound() {
        // Overrides only the code and the description, which are what a client's onReceivedError
        // can read from the error.
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /** J46: back out of the started form; the next change of the cart cancels that payment first, then goes through. */
    @Test
    public void leavingTheFormAndChangingTheCartCancelsThePayment() throws Exception {
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        String orderId = Payments.draft("item-water", 2);
        try (ActivityController<PaymentActivity> controller = Payments.open(orderId)) {
            PaymentActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof TipsFragment && Payments.rows(activity, R.id.payment_tipsValues) == 4));
            // Accepts the tips screen without picking a value.
            activity.findViewById(R.id.payment_tipsOk).performClick();
            assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.payButton) != null && activity.findViewById(R.id.payButton).isShown()));
            activity.findViewById(R.id.payButton).performClick();
            // The returned WebView is not needed; the call only waits for the form to appear.
            Payments.webForm(activity);
            // Pressing Pay has already started a payment on the server.
            assertEquals("started", Payments.order(orderId).getAsJsonObject("payment").get("status").getAsString());

            // Backing out of the form returns to PaymentFragment and leaves the payment in its
            // started state.
            activity.onBackPressed();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof PaymentFragment && activity.findViewById(R.id.payButton).isShown()));
        }
        // Runs after the activity is closed, through the app's order model, with the local copy of
        // the cart.
        OrderDto cart = Payments.await(Application.getComponent().getOrderModel().getLocalOrder(orderId));
        cart.orderItems.get(0).quantity = 3;
        // Baseline count, so the check below sees exactly one new cancel call.
        int cancels = server.calls("orders/cancelpayment");
        Payments.await(Application.getComponent().getOrderModel().updateOrder(cart, true));
        JsonObject order = Payments.order(orderId);
        // The update must cancel the pending payment exactly once, leave it marked canceled, and
        // still store the new quantity of 3.
        assertEquals(cancels + 1, server.calls("orders/cancelpayment"));
        assertEquals("canceled", order.getAsJsonObject("payment").get("status").getAsString());
        assertEquals(3, order.getAsJsonArray("orderItems").get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    /** J41 with a gateway whose form the app fetches itself (BCC: it posts TryPay's fields to the form's URL and shows the page it gets). */
    @Test
    public void paysThroughAFormTheAppFetchesItself() throws Exception {
        // Switches the processor for this test only. The finally block below restores it even when
        // an assertion fails.
        PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "23", "bcc-tverskaya");
        try {
            Host.signIn(Payments.PHONE, Payments.PASSWORD);
            String orderId = Payments.draft("item-lemonade", 1);
            try (ActivityController<PaymentActivity> controller = Payments.open(orderId)) {
                PaymentActivity activity = controller.get();
                // Moves past the tips step to the Pay button.
                Payments.toThePayButton(activity);
                activity.findViewById(R.id.payButton).performClick();
                WebView webView = Payments.webForm(activity);
                // The app loads the fetched page with loadDataWithBaseURL instead of a URL, so the
                // HTML it was given must contain a field named pan.
                assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("name=\"pan\""));
                PaymentRoutes.approve(server, orderId);
                Payments.browse(webView, "4111 1111 1111 1111", "12/30", "123");

                assertTrue(Host.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_success_payment))));
                assertEquals("2", Payments.order(orderId).get("paymentStatus").getAsString());
            }
        } finally {
            PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "13", "alpha-bank-tverskaya");
        }
    }
}
