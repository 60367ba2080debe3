package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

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

/** J37: the cart goes on to the order; the user picks how to pay, places it, and the checkout screen shows its number and amount. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlaceOrderTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Rule
    public final ExternalResource openTheStore = OrderScreens.openAroundNowEachTest();

    @Test
    public void placesTheCartAsANewOrder() throws Exception {
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-lemonade", 2);
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            Button pay = activity.findViewById(R.id.payButton);
            // Before any payment method is chosen, the pay button carries this prompt instead of
            // an amount.
            assertEquals("Please select a payment method", pay.getText().toString());
            OrderScreens.placeWithCash(activity);
            // Waits for the checkout fragment and its visible price; only then is the order read
            // from the server, so the submission has gone through.
            assertTrue(OrderScreens.until(() -> OrderScreens.current(activity) instanceof CheckoutFragment && activity.findViewById(R.id.order_checkoutPrice).isShown()));
            JsonObject order = OrderRoutes.order(server, cart.orderId);
            assertEquals("1", order.get("orderStatus").getAsString());
            // The server's total for the two lemonades in the cart.
            assertEquals(300, order.get("amount").getAsInt());
            // The screen title is "#" followed by the number the server gave the order, not its
            // id.
            assertEquals("#" + order.get("number").getAsLong(), activity.getTitle().toString());
            assertTrue(OrderScreens.screen(activity).contains("RUB300"));
            // Once placed, the cart no longer exists as a local order under its id.
            assertNull(Application.getComponent().getOrderModel().findLocalOrder(cart.orderId));
        }
    }
}
