/*
 * Checks the failure paths of online payment on orders made with Payments.draft. These are the
 * gateway's web form rejecting an invalid card number, the bank declining a payment nobody
 * approved, and the app's own card form refusing bad fields before any binding call. Each test
 * signs in, opens PaymentActivity for the order, passes the tips step, presses Pay and then drives
 * either the web form or the card form; it then reads the server's order record to see the payment
 * status. The second test switches the store's processor, and restoreTheStoresProcessor sets it
 * back after every test so the tests do not depend on their order.
 */
package com.mirotra.customer.core.payment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.constants.Constants;
import app.profile.fragment.AddCardFragment;
import launcher.Host;
import standin.PaymentRoutes;
import standin.StandInServer;

/** The rules the payment jobs rest on: the bank declines what no one approved, the gateway and the card form check the card. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentRulesTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @After
    public void restoreTheStoresProcessor() {
        // Runs after each test, even a failing one, so the next test again finds the store on
        // processor type "13".
        PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "13", "alpha-bank-tverskaya");
    }

    /** A wrong card number in the gateway's form comes back to the form; a valid card the bank declines leaves the order unpaid and the screen says so. */
    @Test
    public void theGatewayChecksTheCardAndDeclinesUnapprovedPayments() throws Exception {
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        String orderId = Payments.draft("item-water", 1);
        // Opened straight from the order's store processor type, not through a push as in
        // PaymentRequestTest.
        try (ActivityController<PaymentActivity> controller = Payments.open(orderId)) {
            PaymentActivity activity = controller.get();
            Payments.toThePayButton(activity);
            activity.findViewById(R.id.payButton).performClick();
            WebView webView = Payments.webForm(activity);

            // One digit off a valid number: the gateway answers with its form again rather than a
            // redirect, so browse returns the page HTML and the test can search it for the error
            // text.
            String again = Payments.browse(webView, "4111 1111 1111 1112", "12/30", "123");
            assertTrue(again, again.contains("The card number is not valid"));
            // The payment record stays "started", because a form that rejects the number is not a
            // decline.
            assertEquals("started", payment(orderId).get("status").getAsString());

            // The same card with the last digit right, but PaymentRoutes.approve was never called
            // for this order, so the bank declines it.
            Payments.browse(webView, "4111 1111 1111 1111", "12/30", "123");
            // The form's failed finish shows the failed result screen, which holds the bank's reason.
            assertTrue("the failed result", Host.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_failed_payment))));
            // The failed-result fragment gets the bank's reason word for word in its error_message
            // argument.
            assertEquals("The bank declined the payment", activity.getCurrentFragment().getArguments().getString("error_message"));
            assertEquals("declined", payment(orderId).get("status").getAsString());
            assertFalse("2".equals(String.valueOf(Payments.order(orderId).get("paymentStatus"))));
        }
    }

    /** The card form's own checks (an empty number, a month 13) stop it before the processor; a saved card the bank declines reports the bank's reason to the screen. */
    @Test
    public void theCardFormChecksItsFieldsAndADeclinedCardIsReported() throws Exception {
        // Processor type "9" makes Pay open the app's card form (AddCardFragment) instead of the
        // gateway's web form.
        PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "9", "bluepay-tverskaya");
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        String orderId = Payments.draft("item-lemonade", 2);
        try (ActivityController<PaymentActivity> controller = Payments.open(orderId)) {
            PaymentActivity activity = controller.get();
            Payments.toThePayButton(activity);
            activity.findViewById(R.id.payButton).performClick();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof AddCardFragment && activity.findViewById(R.id.profile_cardNumber).isShown()));
            EditText number = activity.findViewById(R.id.profile_cardNumber);
            EditText expiry = activity.findViewById(R.id.profile_expireDate);
            // Only the expiry and the CVC are filled, so the empty number and the month 13 each
            // trip their own field check.
            expiry.setText("13/30");
            ((EditText) activity.findViewById(R.id.profile_ccv)).setText("123");
            // Binding calls are counted before the save, and the count must not change while the
            // form is invalid.
            int binds = server.calls("account/createpaymentprocessorbinding");
            activity.findViewById(R.id.profile_saveCard).performClick();
            assertEquals(activity.getString(R.string.cannot_be_empty), String.valueOf(number.getError()));
            assertEquals(activity.getString(R.string.expired_date_must_be_mmyy), String.valueOf(expiry.getError()));
            assertEquals(binds, server.calls("account/createpaymentprocessorbinding"));

            // The fields are valid now, so the save starts the binding service; Robolectric only
            // records that start, which is why the test waits for a started service and then runs
            // it with runBindingPayment.
            number.setText("5105 1051 0510 5100");
            expiry.setText("10/30");
            activity.findViewById(R.id.profile_saveCard).performClick();
            assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
            Intent report = Payments.runBindingPayment(activity);
            // No approval was set, so the service reports the bank's decline, and
            // runBindingPayment delivers it to the activity as RESULT_CANCELED.
            assertEquals("The bank declined the payment", report.getStringExtra(Constants.EXTRA_ERROR_MESSAGE));
            assertTrue(Host.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_failed_payment))));
            assertEquals("declined", payment(orderId).get("status").getAsString());
            // Unlike the web-form decline, this order has no paymentStatus field at all.
            assertNull(Payments.order(orderId).get("paymentStatus"));
        }
    }

    /**
     * Fails the test at once if the order has no payment record yet, so callers can read its
     * status field directly.
     */
    static JsonObject payment(String orderId) throws Exception {
        JsonObject payment = Payments.order(orderId).getAsJsonObject("payment");
        assertNotNull(payment);
        return payment;
    }
}
