package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;
import standin.OrderRoutes;
import standin.StandInServer;

/** J30: the order's options set on its screen: a note, then delivery to a saved address (the time is chosen on the menu at these stores). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderOptionsTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void setsNoteServiceTypeAndAddress() throws Exception {
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 1);
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            OrderScreens.row(activity, "Notes").performClick();
            assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.user_notes) != null));
            ((EditText) activity.findViewById(R.id.user_notes)).setText("Ring twice");
            activity.findViewById(R.id.note_edit_done).performClick();
            assertTrue(OrderScreens.until(() -> OrderScreens.list(activity) != null && OrderScreens.list(activity).isShown()));

            // The note is kept on the device and goes to the server with the next change.
            OrderScreens.row(activity, "Order type").performClick();
            OrderScreens.choose("Delivery");
            JsonObject order = OrderRoutes.order(server, cart.orderId);
            assertTrue(OrderScreens.until(() -> "4".equals(order.get("orderType").getAsString())));
            assertEquals("Ring twice", order.get("note").getAsString());
            OrderScreens.row(activity, "Address").performClick();
            OrderScreens.choose("Tverskaya 10, Moscow");
            assertTrue(OrderScreens.until(() -> "addr-1401".equals(stringOf(order, "deliveryAddressId"))));
            assertTrue(OrderScreens.screen(activity).contains("Delivery"));
            assertTrue(OrderScreens.screen(activity).contains("Tverskaya 10, Moscow"));
        }
    }

    static String stringOf(JsonObject o, String name) {
        return o.get(name) == null || o.get(name).isJsonNull() ? null : o.get(name).getAsString();
    }
}
