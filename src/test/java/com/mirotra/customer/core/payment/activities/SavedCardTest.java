package com.mirotra.customer.core.payment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.rules.ExternalResource;
import org.junit.Rule;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.payment.model.CardInfo;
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
    /**
     * Set once by startServer before any test runs. The helper cardIds reads it as well.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /**
     * Runs after every test, including a failing one, so a processor switched by a test never
     * carries over into the next. The arguments match what WebFormPaymentTest restores in its
     * finally block.
     */
    @After
    public void restoreTheStoresProcessor() {
        // Puts the store's default processor back in place.
        PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "13", "alpha-bank-tverskaya");
    }

    /** J43: with a stand-alone processor the Pay button asks for a card; it is bound to the account, then pays the order. */
    @Rule
    public final ExternalResource openTheStore = app.order.fragment.OrderScreens.openAroundNowEachTest();

    @Test
    public void bindsATypedCardAndPaysWithIt() throws Exception {
        // Switched before the order is drafted and the screen opened, so both already see this
        // processor, which the doc comment calls stand-alone.
        PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "9", "bluepay-tverskaya");
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        // Baseline count. The new card is expected at index cards, the end of the list, whatever
        // earlier tests left there.
        int cards = PaymentRoutes.cards(server, Payments.PHONE).size();
        String orderId = Payments.draft("item-lemonade", 1);
        try (ActivityController<PaymentActivity> controller = Payments.open(orderId)) {
            PaymentActivity activity = controller.get();
            // With this processor, saving the form binds the card straight away, before any
            // payment is run.
            typeACardAtPay(activity, "5555 5555 5555 4444", "11/31", "321");
            JsonArray saved = PaymentRoutes.cards(server, Payments.PHONE);
            assertEquals(cards + 1, saved.size());
            // The server keeps the card masked to its last four digits: "5555 5555 5555 4444"
            // becomes "**** 4444".
            assertEquals("**** 4444", saved.get(cards).getAsJsonObject().get("maskedPan").getAsString());

            // The order is approved on the server before runBindingPayment drives the started
            // payment, so the payment meets an approved order.
            PaymentRoutes.approve(server, orderId);
            Payments.runBindingPayment(activity);
            // idleUntil reports whether the condition came true. Wrapping it in assertTrue turns a
            // timeout into a failure.
            assertTrue(Host.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_success_payment))));
            // The server-side status must change too, not only the text on the screen.
            assertEquals("2", Payments.order(orderId).get("paymentStatus").getAsString());
        }
    }

    /** J43 with an after-payment processor: the typed card goes with the payment and is bound by it. */
    @Test
    public void bindsTheTypedCardWhilePaying() throws Exception {
        // Switches to the processor that the doc comment calls after-payment. The @After step
        // undoes this.
        PaymentRoutes.setProcessor(server, Payments.TVERSKAYA, "21", "deepstack-tverskaya");
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        int cards = PaymentRoutes.cards(server, Payments.PHONE).size();
        String orderId = Payments.draft("item-water", 4);
        try (ActivityController<PaymentActivity> controller = Payments.open(orderId)) {
            PaymentActivity activity = controller.get();
            typeACardAtPay(activity, "4012 8888 8888 1881", "03/32", "456");
            // With this processor, saving the form binds nothing yet, so the count must stay at
            // its baseline until the payment runs.
            assertEquals("nothing bound before paying", cards, PaymentRoutes.cards(server, Payments.PHONE).size());

            PaymentRoutes.approve(server, orderId);
            Payments.runBindingPayment(activity);
            assertTrue(Host.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_success_payment))));
            assertEquals("2", Payments.order(orderId).get("paymentStatus").getAsString());
            JsonArray saved = PaymentRoutes.cards(server, Payments.PHONE);
            assertEquals(cards + 1, saved.size());
            // The new card carries processorType "21", the value set at the start of this test,
            // which ties the binding to this payment's processor.
            assertEquals("21", saved.get(cards).getAsJsonObject().get("processorType").getAsString());
        }
    }

    /** J44: a long press on a saved card in the order screen's payment list offers to remove it; the server then holds no such card. */
    @Test
    public void removesASavedCardFromTheOrdersPaymentList() throws Exception {
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        // Bound through the app's own API before the order screen opens, so the card is already in
        // the list that screen loads.
        String bindingId = savedCard("4000000000000002");
        try (ActivityController<OrderActivity> controller = Payments.orderScreen("item-water", 1)) {
            OrderActivity activity = controller.get();
            Payments.orderRow(activity, "Payment").performClick();
            // The instrument list loads from the server, so the test waits for the card's row
            // before long-pressing it.
            assertTrue(Host.idleUntil(() -> Payments.instrumentRow(activity, "**** 0002") != null));
            Payments.instrumentRow(activity, "**** 0002").performLongClick();
            // The long press shows this dialog. Its first list item must be the remove action.
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.remove_card), menu.getListView().getAdapter().getItem(0));
            // Passing the adapter's view for position 0 to performItemClick acts as a tap on that
            // first item.
            menu.getListView().performItemClick(menu.getListView().getAdapter().getView(0, null, menu.getListView()), 0, 0);

            // Checked on the server by bindingId rather than by count, so other cards of the
            // account do not matter.
            assertTrue(Host.idleUntil(() -> !cardIds().contains(bindingId)));
            // The list is reloaded: the cash row is still there and the removed card's row is
            // gone.
            assertTrue(Host.idleUntil(() -> Payments.instrumentRow(activity, "Cash on site") != null && Payments.instrumentRow(activity, "**** 0002") == null));
        }
    }

    /** J42 (and J45 for a saved card): a saved card picked on the order screen pays the order and the chosen tip off-screen once the Pay button is pressed. */
    @Test
    public void paysTheOrderWithASavedCard() throws Exception {
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        // The returned id is not needed here. Only the masked "**** 4242" is used to find the row.
        savedCard("4242424242424242");
        try (ActivityController<OrderActivity> controller = Payments.orderScreen("item-lemonade", 2)) {
            OrderActivity order = controller.get();
            Payments.orderRow(order, "Payment").performClick();
            assertTrue(Host.idleUntil(() -> Payments.instrumentRow(order, "**** 4242") != null));
            Payments.instrumentRow(order, "**** 4242").performClick();
            // The order screen must show the picked card and the "Order and pay" label before Pay
            // is pressed.
            assertTrue(Host.idleUntil(() -> Payments.screen(order).contains("**** 4242") && Payments.screen(order).contains("Order and pay")));
            order.findViewById(R.id.payButton).performClick();
            // Pressing Pay only records an intent under Robolectric. The test reads that intent
            // and builds the payment activity itself.
            assertTrue(Host.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null));
            Intent payment = shadowOf(order).getNextStartedActivity();
            String orderId = payment.getStringExtra("order_id");

            // Built from the captured intent, so the activity gets the same order_id and other
            // extras.
            try (ActivityController<PaymentActivity> pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup()) {
                PaymentActivity activity = pay.get();
                assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof TipsFragment && Payments.rows(activity, R.id.payment_tipsValues) == 4));
                // Two lemonades at 150.00 (the price shown in ScanningBarcodeTest) make 300.00.
                // The 10 % tip adds 30.00, giving the 330.00 checked below.
                Payments.clickRow(activity, R.id.payment_tipsValues, "10%");
                activity.findViewById(R.id.payment_tipsOk).performClick();
                assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof PaymentFragment && activity.findViewById(R.id.payButton).isShown()));
                activity.findViewById(R.id.payButton).performClick();
                // A started service marks the off-screen payment. The order is approved only after
                // it has begun.
                assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
                PaymentRoutes.approve(server, orderId);
                Payments.runBindingPayment(activity);
                assertTrue(Host.idleUntil(() -> Payments.screen(activity).contains(activity.getString(R.string.status_success_payment))));
                JsonObject held = Payments.order(orderId);
                assertEquals("2", held.get("paymentStatus").getAsString());
                assertEquals("**** 4242", held.getAsJsonObject("payment").get("maskedPan").getAsString());
                // compareTo is used instead of equals, because BigDecimal.equals also compares
                // scale, and "330" and "330.00" would then differ.
                assertEquals("the tip goes with the saved card's payment", 0, new java.math.BigDecimal("330.00").compareTo(held.getAsJsonObject("payment").get("amount").getAsBigDecimal()));
            }
        }
    }

    /** Pay with no saved card opens the card form; the typed card is saved, which starts the binding payment. */
    static void typeACardAtPay(PaymentActivity activity, String number, String expiry, String cvc) throws InterruptedException {
        // Moves past the tips step to the Pay button.
        Payments.toThePayButton(activity);
        activity.findViewById(R.id.payButton).performClick();
        // With no saved card, Pay opens AddCardFragment. The fields are filled only once the
        // number field is shown.
        assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof AddCardFragment && activity.findViewById(R.id.profile_cardNumber).isShown()));
        ((EditText) activity.findViewById(R.id.profile_cardNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.profile_expireDate)).setText(expiry);
        ((EditText) activity.findViewById(R.id.profile_ccv)).setText(cvc);
        // Saving the card starts the binding payment as a service, which the next line waits for.
        activity.findViewById(R.id.profile_saveCard).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
    }

    /** A card of the account for Tverskaya's processor, bound through the app's own account call. */
    static String savedCard(String number) throws Exception {
        // Only the number changes between calls; the other constructor arguments are fixed.
        CardInfo card = new CardInfo(number, "12", "30", null, null, null, null, "123");
        // A fresh random UUID for each call keeps every binding request distinct. Payments.await
        // blocks until the call answers, then the server's bindingId is returned.
        return Payments.await(Application.getComponent().getAuthApi().createPaymentBinding(card, Payments.TVERSKAYA, UUID.randomUUID().toString())).result.bindingId;
    }

    /**
     * Reads the server's current list on every call, so it can be polled inside idleUntil.
     */
    static List<String> cardIds() {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : PaymentRoutes.cards(server, Payments.PHONE)) {
            ids.add(e.getAsJsonObject().get("bindingId").getAsString());
        }
        return ids;
    }
}
