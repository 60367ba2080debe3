/*
 * Opens the HISTORY tab of the main screen and checks that past orders are listed newest first.
 * One row opens the order screen with its header and items, including a line with a modifier. It
 * then loads the same order twice through the order model and checks that the two copies of the
 * first line compare as the same line.
 */
package app.orders.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.network.dto.OrderItemDetails;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.model.NavDrawerItem;
import launcher.Host;

/** J49: the HISTORY tab lists the customer's placed orders, newest first, and a row opens its order with its items. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class HistoryTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void listsPastOrdersAndOpensOne() throws Exception {
        Host.signIn("+79990001605", "profile-pass-5");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            Host.openTab(main, NavDrawerItem.HISTORY);
            RecyclerView list = main.findViewById(R.id.list);
            // Waits for the older order's row, which is the first sign that the list has loaded.
            assertTrue(Host.idleUntil(() -> Host.row(list, "#501 / RUB900 / Paid") != null));
            // "(?s)" lets "." match newlines, so #502 only has to come before #501 anywhere in the
            // list's text; on failure the full text is the message.
            assertTrue(Host.text(list), Host.text(list).matches("(?s).*#502 / RUB450 / Paid.*#501 / RUB900 / Paid.*"));
            Host.row(list, "#501 / RUB900 / Paid").performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(OrderActivity.class.getName(), open.getComponent().getClassName());
            // The row's intent names the order by its id, not by the number shown.
            assertEquals("ord-1605-1", open.getStringExtra("order_id"));
            try (ActivityController<OrderActivity> order = Robolectric.buildActivity(OrderActivity.class, open).setup()) {
                assertTrue(Host.idleUntil(() -> Host.text(order.get().getWindow().getDecorView()).contains("Total: RUB900")));
                String shown = Host.text(order.get().getWindow().getDecorView());
                assertTrue(shown, shown.contains("Order #501") && shown.contains("Pizzeria on Tverskaya") && shown.contains("Status: Closed"));
                RecyclerView items = order.get().findViewById(R.id.orderItemsList);
                // Scrolls to the last item so the recycler binds the rows at the end, where the
                // modifier line is expected.
                items.scrollToPosition(items.getAdapter().getItemCount() - 1);
                assertTrue(Host.idleUntil(() -> Host.row(items, "Margherita, 450.00") != null));
                // The row lists the base price and then each modifier with its extra cost in
                // brackets.
                assertTrue(Host.text(items), Host.text(Host.row(items, "Margherita, 450.00")).contains("Base price: 450.00\nSmall (0.00)"));
            }
            // Loaded again, the line with its modifier is the same line, so the list keeps its row.
            OrderItemDetails[] lines = new OrderItemDetails[2];
            // Two separate loads of the same order, each storing its first item in its own slot of
            // the array the lambdas share.
            Application.getComponent().getOrderModel().getOrder("ord-1605-1").subscribe(o -> lines[0] = o.orderItems.get(0));
            Application.getComponent().getOrderModel().getOrder("ord-1605-1").subscribe(o -> lines[1] = o.orderItems.get(0));
            assertTrue(Host.idleUntil(() -> lines[0] != null && lines[1] != null));
            // The lines must match by content and also be equal, so both comparisons the list may
            // use agree.
            assertTrue(lines[0].matchesContent(lines[1]));
            assertEquals(lines[0], lines[1]);
        }
    }
}
