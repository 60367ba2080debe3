/*
 * Drives the order screen under Robolectric to check the free-gift flow from start to finish. A
 * signed-in user's two-item cart at TVERSKAYA is opened through OrderScreens, the gift counter and
 * the Gifts chooser are checked, and Lemonade is added and accepted. The server's order is then
 * read for the chosen gift and amount, and a second screen is opened to check that the pick comes
 * back. The server starts once per class and is shared, and every wait goes through
 * OrderScreens.until so the main looper runs while the test waits.
 */
package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;
import standin.OrderRoutes;
import standin.StandInServer;

/** J34: an order over the gift promotion's minimum offers its gifts; the one picked is kept on the server's order and shown again when the order reopens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class FreeGiftsTest {
    /**
     * Set once in startServer and read by the test to look up the order that the screen changed.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /**
     * Scans only the rows the gift list has laid out and returns the first whose texts contain the
     * name. It gives null while the list is not on screen or no such row exists, so callers can
     * poll it with until.
     */
    static View gift(OrderActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.free_items_recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void picksAFreeGift() throws Exception {
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-pepperoni", 2);
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            assertTrue(OrderScreens.until(() -> OrderScreens.screen(activity).contains("Selected 0 of 2")));
            OrderScreens.row(activity, "Gifts").performClick();
            assertTrue(OrderScreens.until(() -> gift(activity, "Lemonade") != null));
            assertTrue(OrderScreens.screen(activity).contains("A free drink with a big order"));
            // The add control inside the Lemonade row picks one gift, and the accept button then
            // sends the choice.
            gift(activity, "Lemonade").findViewById(R.id.commonModifierAdd).performClick();
            activity.findViewById(R.id.accept_free_choose_button).performClick();

            // Fetched once; the waits below read this same object again.
            JsonObject order = OrderRoutes.order(server, cart.orderId);
            assertTrue(OrderScreens.until(() -> order.getAsJsonArray("selectedFreeOrderItems").size() == 1));
            JsonObject picked = order.getAsJsonArray("selectedFreeOrderItems").get(0).getAsJsonObject();
            assertEquals("gift-lemonade", picked.get("freeMenuItemId").getAsString());
            assertEquals(1, picked.get("quantity").getAsInt());
            assertEquals(940, order.get("amount").getAsInt());
            // The draft on the device takes the gift from the server's answer; closing the screen before it would drop it.
            assertTrue(OrderScreens.until(() -> {
                OrderDto draft = Application.getComponent().getOrderModel().findLocalOrder(cart.orderId);
                return draft != null && draft.selectedGifts != null && draft.selectedGifts.size() == 1;
            }));
        }
        // The first controller is closed by its try block before this second screen opens, so what
        // shows here comes from the kept draft and the server.
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            assertTrue(OrderScreens.screen(activity).toString(), OrderScreens.until(() -> OrderScreens.screen(activity).contains("Selected 1 of 2")));
            // row throws an AssertionError when no row reads Lemonade, so this call is itself the
            // check.
            OrderScreens.row(activity, "Lemonade");
        }
    }
}
