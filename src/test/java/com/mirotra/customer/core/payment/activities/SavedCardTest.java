package com.mirotra.customer.core.payment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.payment.ui.PaymentFragment;
import app.payment.ui.TipsFragment;
import app.profile.fragment.AddCardFragment;
import launcher.Host;
import standin.PaymentRoutes;
import standin.StandInServer;

/** J42, J43, J44: the account's saved cards, added on the payment screen, paid with, and removed. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SavedCardTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @After
    public void restoreTheStoresProcessor() {
        PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "13", "alpha-bank-tverskaya");
    }

    /** J43: with a stand-alone processor the Pay button asks for a card; it is bound to the account, then pays the order. */
    @Test
    public void bindsATypedCardAndPaysWithIt() throws Exception {
        PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "9", "bluepay-tverskaya");
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        int cards = PaymentRoutes.cards(server, Payments.PHONE).size();
        String orderId = Payments.draft("item-lemonade", 1);
        try (ActivityController<PaymentActivity> controller = Payments.open(orderId)) {
            PaymentActivity activity = controller.get();
            assertTrue(Payments.idleUntil(() -> activity.getCurrentFragment() instanceof TipsFragment && Payments.rows(activity, R.id.payment_tipsValues) == 4));
            activity.findViewById(R.id.payment_tipsOk).performClick();
            assertTrue(Payments.idleUntil(() -> activity.getCurrentFragment() instanceof PaymentFragment && activity.findViewById(R.id.payButton).isShown()));
            activity.findViewById(R.id.payButton).performClick();
            assertTrue(Payments.idleUntil(() -> activity.getCurrentFragment() instanceof AddCardFragment && activity.findViewById(R.id.profile_cardNumber).isShown()));

            ((EditText) activity.findViewById(R.id.profile_cardNumber)).setText("5555 5555 5555 4444");
            ((EditText) activity.findViewById(R.id.profile_expireDate)).setText("11/31");
            ((EditText) activity.findViewById(R.id.profile_ccv)).setText("321");
            activity.findViewById(R.id.profile_saveCard).performClick();
            assertTrue(Payments.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
            JsonArray saved = PaymentRoutes.cards(server, Payments.PHONE);
            assertEquals(cards + 1, saved.size());
            assertEquals("**** 4444", saved.get(cards).getAsJsonObject().get("maskedPan").getAsString());

            PaymentRoutes.approve(server, orderId);
            Payments.runBindingPayment(activity);
            assertTrue(Payments.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_success_payment))));
            assertEquals("2", Payments.order(orderId).get("paymentStatus").getAsString());
        }
    }
}
