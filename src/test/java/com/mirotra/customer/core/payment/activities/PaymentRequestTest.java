/*
 * Runs a venue-requested payment from an order placed through the app's OrderModel to a paid order
 * on the server. PaymentRoutes.requestPayment returns the push data for the order, which is fed to
 * the listener service. The activity is then built from exactly the intent that the push started,
 * so the screen gets only what the push carried. The test waits for the pay step showing the order
 * number, tells the server to approve, pays through the gateway form with Payments.browse, and
 * reads the order back to check its status and amount.
 */
package com.mirotra.customer.core.payment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.services.PosFcmListenerService;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.payment.ui.PaymentFragment;
import launcher.Host;
import standin.PaymentRoutes;
import standin.StandInServer;

/** J47: the venue asks for the payment of a placed order; the push opens the payment screen at once, and the customer pays. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentRequestTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void theVenuesRequestOpensThePaymentAndTheFormPaysIt() throws Exception {
        Host.signIn("+79990001599", "pay-pass-1599");
        // A draft with one lemonade and one water, and checkout places it so the server can
        // request its payment.
        String orderId = Payments.draft("item-lemonade", 1, "item-water", 1);
        Payments.await(Application.getComponent().getOrderModel().checkout(orderId));
        // The server's order number, which the pay screen shows through R.string.order_number; it
        // is cast to int for that format argument.
        long number = Payments.order(orderId).get("number").getAsLong();

        Map<String, String> push = PaymentRoutes.requestPayment(server, orderId);
        RemoteMessage.Builder message = new RemoteMessage.Builder("1234567890@gcm.googleapis.com").setMessageId("pay-" + orderId);
        // Every key of the request becomes a data entry of the message, just as the listener
        // receives them.
        push.forEach(message::addData);
        Robolectric.setupService(PosFcmListenerService.class).onMessageReceived(message.build());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MobilePaymentActivity.class.getName(), opened.getComponent().getClassName());

        // Try-with-resources closes the controller, which tears the activity down when the test
        // ends.
        try (ActivityController<MobilePaymentActivity> controller = Robolectric.buildActivity(MobilePaymentActivity.class, opened).setup()) {
            MobilePaymentActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof PaymentFragment && activity.findViewById(R.id.payButton).isShown()
                    && Payments.screen(activity).contains(activity.getString(R.string.order_number, (int) number))
                    && Payments.screen(activity).contains(activity.getString(R.string.enter_card))));
            activity.findViewById(R.id.payButton).performClick();
            WebView webView = Payments.webForm(activity);
            // Approval is set before the form is sent; PaymentRulesTest shows that a payment
            // nobody approved is declined.
            PaymentRoutes.approve(server, orderId);
            Payments.browse(webView, "4111111111111111", "01/29", "777");

            assertTrue(Host.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_success_payment))));
            JsonObject order = Payments.order(orderId);
            assertEquals("2", order.get("paymentStatus").getAsString());
            // compareTo is used instead of equals so that 240 matches whatever scale the server's
            // amount has, for example 240.00.
            assertEquals(0, new java.math.BigDecimal("240").compareTo(order.getAsJsonObject("payment").get("amount").getAsBigDecimal()));
        }
    }
}
