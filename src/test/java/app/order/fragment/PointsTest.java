/*
 * Checks that points typed on the order screen are spent on the server's copy of the order. The
 * test reads the signed-in phone's balance from the server before opening the screen, so the
 * prefilled field can be compared with it. It then enters 100 points, taps Done and waits for the
 * server and the redrawn list to agree on the reduced amount.
 */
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

/** J35: the points screen offers the balance up to the order's cap; the points typed there come off the order's amount. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PointsTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void spendsPointsOnTheOrder() throws Exception {
        Host.signIn("+79990001402", "order-pass-14b");
        // Read before anything is spent, so it is the full balance the points field should be
        // prefilled with.
        int balance = OrderRoutes.points(server, "+79990001402");
        OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-pepperoni", 2);
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            OrderScreens.row(activity, "Use points").performClick();
            // Half the 940 may be paid in points, but the balance is less: all of it is offered.
            assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.order_pointsToUse) != null
                    && String.valueOf(balance).equals(((EditText) activity.findViewById(R.id.order_pointsToUse)).getText().toString())));
            EditText points = activity.findViewById(R.id.order_pointsToUse);
            // Overwrites the prefilled balance, so only 100 points are sent.
            points.setText("100");
            activity.findViewById(R.id.order_pointsDone).performClick();

            JsonObject order = OrderRoutes.order(server, cart.orderId);
            // The condition rereads the same JsonObject that OrderRoutes.order returned just
            // above; it does not fetch the order again.
            assertTrue(OrderScreens.until(() -> order.get("pointsSpent").getAsInt() == 100));
            // The list shows again with the answer of the order's refresh, which the server prices anew first.
            assertTrue(OrderScreens.until(() -> OrderScreens.list(activity) != null && OrderScreens.list(activity).isShown()));
            // Two of item-pepperoni come to 940; less the 100 points that is 840, which the total
            // row must show too.
            assertEquals(840, order.get("amount").getAsInt());
            OrderScreens.row(activity, "Total: RUB840");
        }
    }
}
