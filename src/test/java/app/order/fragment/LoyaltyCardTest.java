/*
 * Checks that, with the tenant's third-party loyalty setting on, the order screen asks for a
 * loyalty card before payment and sends the declared card in the order's note. The setting is
 * switched on in the shared server's customer app settings for the whole class and switched off
 * after it. The rule opens the store around now for each test. The test walks through the card
 * editor, then pays cash so the note reaches the server.
 */
package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;
import standin.OrderRoutes;
import standin.StandInServer;

/** J36: where the tenant runs a third-party loyalty scheme, the order asks for the card; the card declared goes to the order's note. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoyaltyCardTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
        server.customerAppSettings().addProperty("thirdPartyLoyalty", true);
    }

    @AfterClass
    public static void restoreSettings() {
        // Sets the flag to false whatever it was before the class ran.
        server.customerAppSettings().addProperty("thirdPartyLoyalty", false);
    }

    @Rule
    public final ExternalResource openTheStore = OrderScreens.openAroundNowEachTest();

    @Test
    public void declaresALoyaltyCard() throws Exception {
        // Waits until the app's state reports the flag set at class start, since the checks below
        // expect the loyalty prompt.
        assertTrue(OrderScreens.until(() -> Application.getComponent().getAppState().isThirdPartyLoyalty()));
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 2);
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            Button pay = activity.findViewById(R.id.payButton);
            assertEquals("Enter your loyalty card", pay.getText().toString());
            OrderScreens.row(activity, "Loyalty card").performClick();
            assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.have_card) != null));
            activity.findViewById(R.id.have_card).performClick();
            ((EditText) activity.findViewById(R.id.card_number)).setText("4000 1234");
            activity.findViewById(R.id.keep_points).performClick();
            activity.findViewById(R.id.edit_done).performClick();
            // The order list shown again, with the pay button no longer asking for a card, means
            // the editor closed and took the card.
            assertTrue(OrderScreens.until(() -> OrderScreens.list(activity).isShown() && !pay.getText().toString().equals("Enter your loyalty card")));

            // The note travels with the order's next change: here, paying cash.
            pay.performClick();
            // visibleRow does not scroll, so this waits until the cash row is laid out in the
            // payment list.
            assertTrue(OrderScreens.until(() -> OrderScreens.visibleRow(activity, R.id.payment_instrumentList, "Cash on site") != null));
            OrderScreens.visibleRow(activity, R.id.payment_instrumentList, "Cash on site").performClick();
            JsonObject order = OrderRoutes.order(server, cart.orderId);
            assertTrue(OrderScreens.until(() -> !order.get("note").isJsonNull()));
            // startsWith leaves room for any text after the card line in the note.
            assertTrue(order.get("note").getAsString().startsWith("Loyalty card: 4000 1234"));
        }
    }
}
