/*
 * Switches an order to dine in and picks a table on the floor plan. table searches the decor view
 * tree depth-first for the TableButton whose table id matches, so the test finds a button wherever
 * the plan puts it. The test checks that the server's orderType changes and that the booked table
 * is not clickable. Tapping a free table must record its id on the order and name it on the order
 * list.
 */
package app.order.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.views.floorplan.TableButton;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;
import standin.OrderRoutes;
import standin.StandInServer;

/** J32: a dine-in order's table is picked on the store's floor plan, where a table booked for the time can't be taken. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TableTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /**
     * Returns null when nothing under view matches. For a view that is not a ViewGroup the loop
     * never runs, so only the view itself is tested.
     */
    static TableButton table(View view, String id) {
        if (view instanceof TableButton && id.equals(((TableButton) view).getTable().id)) {
            return (TableButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TableButton found = table(((ViewGroup) view).getChildAt(i), id);
            // The first match in child order wins; a later button with the same id is never
            // reached.
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void picksAFreeTableOnTheFloorPlan() throws Exception {
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 1);
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            OrderScreens.row(activity, "Order type").performClick();
            OrderScreens.choose("Dine in");
            JsonObject order = OrderRoutes.order(server, cart.orderId);
            // Picking "Dine in" must reach the server as orderType "1" before the table row is
            // used.
            assertTrue(OrderScreens.until(() -> "1".equals(order.get("orderType").getAsString())));

            OrderScreens.row(activity, "Table").performClick();
            View root = activity.getWindow().getDecorView();
            // The search is redone on every check, and the button must be shown, not just present
            // in the tree.
            assertTrue(OrderScreens.until(() -> table(root, "t-1") != null && table(root, "t-1").isShown()));
            // Table 3 is booked all day by the venue.
            assertFalse(table(root, "t-3").isClickable());
            table(root, "t-1").performClick();
            // stringOf is the helper from OrderOptionsTest in the same package.
            assertTrue(OrderScreens.until(() -> "t-1".equals(OrderOptionsTest.stringOf(order, "tableId"))));
            assertTrue(OrderScreens.until(() -> OrderScreens.list(activity).isShown()));
            // Once the list is back, a row for the chosen table must be on it.
            OrderScreens.row(activity, "Table 1");
        }
    }
}
