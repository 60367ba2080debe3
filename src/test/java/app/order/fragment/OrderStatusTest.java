/*
 * Drives a placed order's screen through status changes and a cancel, against the server started
 * once for the class. venueMovesOn asks OrderRoutes to advance the order on the server and hands
 * the push it gets back to the app's FCM listener service, so each change reaches the open
 * OrderActivity the way a delivered message would. Each test signs in, places an order and opens
 * its screen, then checks both the visible text and the orderStatus the server stores.
 */
package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.mirotra.customer.core.common.services.PosFcmListenerService;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;
import standin.OrderRoutes;
import standin.StandInServer;

/** J39 and J38: a placed order's screen follows the status the venue sets, and its Cancel button cancels it while it is new. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class OrderStatusTest {
    /**
     * Shared by every test and by venueMovesOn; it is set only in startServer, so nothing here
     * works before that runs.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /** The venue moves the order on; the status push the server makes reaches the app as FCM would hand it over. */
    static void venueMovesOn(String orderId) {
        // The returned map is the data payload of the push the server made for the order's next
        // status.
        Map<String, String> push = OrderRoutes.advance(server, orderId);
        Bundle data = new Bundle();
        // Every entry becomes a string value in the Bundle, the form the RemoteMessage is built
        // from.
        push.forEach(data::putString);
        // The service is created through Robolectric and its handler is called directly on the
        // test thread, with no delivery queue in between.
        Robolectric.setupService(PosFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void followsTheStatusTheVenueSets() throws Exception {
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto order = OrderScreens.placed(OrderScreens.TVERSKAYA, "item-water", 3);
        try (ActivityController<OrderActivity> controller = OrderScreens.openPlaced(order)) {
            OrderActivity activity = controller.get();
            // A freshly placed order starts at New, and the screen's first line is its title with
            // the server's number.
            assertTrue(OrderScreens.screen(activity).contains("Status: New"));
            assertEquals("Order #" + order.number, OrderScreens.screen(activity).get(0));

            // Each call advances one step: the first must show Confirmed, the second In progress.
            // until is asserted true, so the test fails if the screen never catches up.
            venueMovesOn(order.orderId);
            assertTrue(OrderScreens.until(() -> OrderScreens.screen(activity).contains("Status: Confirmed")));
            venueMovesOn(order.orderId);
            assertTrue(OrderScreens.until(() -> OrderScreens.screen(activity).contains("Status: In progress")));
            // The item line must still be on screen after both status refreshes.
            OrderScreens.row(activity, "Still water, 90.00");
            // The server's own record is checked as well, so a screen that changed without the
            // server moving would not pass.
            assertEquals("5", OrderRoutes.order(server, order.orderId).get("orderStatus").getAsString());
        }
    }

    @Test
    public void cancelsANewOrderAndNotOneTheVenueHasTaken() throws Exception {
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto order = OrderScreens.placed(OrderScreens.TVERSKAYA, "item-water", 1);
        try (ActivityController<OrderActivity> controller = OrderScreens.openPlaced(order)) {
            OrderActivity activity = controller.get();
            OrderScreens.row(activity, "Still water, 90.00");
            // Tapped while the order is still New, Cancel asks for confirmation before anything is
            // sent.
            activity.findViewById(R.id.cancelButton).performClick();
            assertEquals("Cancel the order?", OrderScreens.dialog().get(0));
            OrderScreens.confirm();
            assertTrue(OrderScreens.until(() -> OrderScreens.screen(activity).contains("Status: Canceled")));
            // Once canceled the button is hidden, so a canceled order offers no second cancel.
            assertEquals(View.GONE, activity.findViewById(R.id.cancelButton).getVisibility());
            assertEquals("10", OrderRoutes.order(server, order.orderId).get("orderStatus").getAsString());
        }

        // A second order under the same sign-in, moved on once by the venue before Cancel is
        // tapped.
        OrderDto taken = OrderScreens.placed(OrderScreens.TVERSKAYA, "item-water", 2);
        try (ActivityController<OrderActivity> controller = OrderScreens.openPlaced(taken)) {
            OrderActivity activity = controller.get();
            venueMovesOn(taken.orderId);
            activity.findViewById(R.id.cancelButton).performClick();
            OrderScreens.confirm();
            // The cancel is refused with a dialog, and the server keeps "4", the status the single
            // advance set, not the value the cancel in the first half left.
            assertTrue(OrderScreens.until(() -> OrderScreens.dialog().contains("The venue has already taken the order")));
            assertEquals("4", OrderRoutes.order(server, taken.orderId).get("orderStatus").getAsString());
        }
    }
}
