/*
 * Picks cash on site as the payment and enters the amount to give change from, using the Payments
 * helpers. The test checks that the payment list offers both cash and the store's online card,
 * taps cash, then opens the change-from row, enters 500 and taps Done. It finds the draft order's
 * id through the order model. It then waits until the server's copy has changeFrom equal to 500
 * and wantPayBy "1", and the screen shows the chosen method.
 */
package app.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.payment.activities.Payments;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;

/** J40: how the order is paid, chosen on the order screen's payment list, with the cash to give change from. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentChoiceTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void picksCashOnSiteAndTheChangeFrom() throws Exception {
        Host.signIn(Payments.PHONE, Payments.PASSWORD);
        try (ActivityController<OrderActivity> controller = Payments.orderScreen("item-water", 3)) {
            OrderActivity activity = controller.get();
            Payments.orderRow(activity, "Payment").performClick();
            assertTrue(Host.idleUntil(() -> Payments.instrumentRow(activity, "Cash on site") != null));
            // The message is reported only when the card row is missing.
            assertNotNull("the store's online payment is offered", Payments.instrumentRow(activity, "Card online"));
            Payments.instrumentRow(activity, "Cash on site").performClick();

            // The row is found by the app's string resource for its label, not by fixed text.
            assertTrue(Host.idleUntil(() -> Payments.orderRow(activity, activity.getString(R.string.change_from)) != null));
            Payments.orderRow(activity, activity.getString(R.string.change_from)).performClick();
            assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.order_changeFrom) != null && activity.findViewById(R.id.order_changeFrom).isShown()));
            ((EditText) activity.findViewById(R.id.order_changeFrom)).setText("500");
            activity.findViewById(R.id.order_done).performClick();

            // The test holds no order id, so it takes the id of the recent draft for the store
            // from the order model.
            String orderId = Application.getComponent().getOrderModel().findRecentDraftOrder(Payments.TVERSKAYA, true).orderId;
            // compareTo is used, not equals, because BigDecimal.equals also compares scale, so
            // 500.00 would not equal 500.
            assertTrue(Host.idleUntil(() -> changeFrom(orderId) != null && changeFrom(orderId).compareTo(new BigDecimal(500)) == 0));
            JsonObject order = Payments.order(orderId);
            assertEquals("1", order.get("wantPayBy").getAsString());
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(activity.getWindow().getDecorView()).contains("Cash on site")));
        }
    }

    /**
     * Returns the server's changeFrom for the order, or null when the order is not found, has no
     * such field or holds JSON null; the wait above treats null as not yet set.
     */
    static BigDecimal changeFrom(String orderId) {
        try {
            JsonObject order = Payments.order(orderId);
            return order == null || !order.has("changeFrom") || order.get("changeFrom").isJsonNull() ? null : order.get("changeFrom").getAsBigDecimal();
        } catch (Exception e) {
            // Any failure, checked or not, is rethrown as an unchecked exception, so the method
            // declares none.
            throw new IllegalStateException(e);
        }
    }
}
