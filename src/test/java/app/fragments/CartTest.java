/*
 * Both tests build the cart in StoreMenuActivity with MenuItemTest's helpers, then reopen it in
 * OrderActivity from the intent that openCart returns. The first test adds Pepperoni and Lemonade,
 * raises Pepperoni to two and removes the only Lemonade. It then checks that the cart shows one
 * line at the promo total, checks out, and inspects the order the server received. The second test
 * adds one water and clears the cart, expecting no recent draft order to remain for the store.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J29: the cart's quantities change and a line goes at zero; the server then holds what the cart holds, at the prices the cart shows. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CartTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void quantitiesChangeALineGoesAndTheServerHoldsTheCart() throws Exception {
        Host.signIn("+79990001301", "menu-pass-13");
        Intent orderIntent;
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(MenuItemTest.STORE)).setup()) {
            MenuItemTest.openItem(menu.get(), "Pizza", "Pepperoni").findViewById(R.id.add_button).performClick();
            // Back leaves the item sheet for the menu, so the Drinks category can be opened next.
            menu.get().onBackPressed();
            MenuItemTest.openItem(menu.get(), "Drinks", "Lemonade").findViewById(R.id.add_button).performClick();
            orderIntent = MenuItemTest.openCart(menu.get(), 2);
        }
        try (ActivityController<OrderActivity> cart = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup()) {
            View root = cart.get().findViewById(android.R.id.content);
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Proceed")));
            RecyclerView lines = cart.get().findViewById(R.id.orderItems);
            // Waits for the line added last, so both rows exist before their buttons are pressed.
            assertTrue(Host.idleUntil(() -> Host.row(lines, "Lemonade") != null));
            Host.row(lines, "Pepperoni").findViewById(R.id.menuItemAdd).performClick();
            // Lemonade is at one, so removing it drops the whole line.
            Host.row(lines, "Lemonade").findViewById(R.id.menuItemRemove).performClick();
            // "2 items" comes from Pepperoni's two units once the Lemonade line is gone.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("2 items")));
            List<String> shown = AppLauncher.texts(root);
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Pepperoni", "940.00", "2", "RUB940")));
            assertFalse(shown.contains("Lemonade"));

            JsonObject order = MenuItemTest.checkout(cart.get(), server, MenuItemTest.STORE);
            // Only Pepperoni reaches the server, and the removed Lemonade line is not sent.
            assertEquals(1, order.getAsJsonArray("orderItems").size());
            JsonObject line = order.getAsJsonArray("orderItems").get(0).getAsJsonObject();
            assertEquals("item-pepperoni", line.get("menuItemId").getAsString());
            assertEquals(2, line.get("quantity").getAsInt());
            // The promo price the cart showed: 2 x 470, 100 off the base price.
            assertEquals(940, order.get("subTotal").getAsInt());
            assertEquals(100, order.get("totalDiscounts").getAsInt());
        }
    }

    @Test
    public void clearingTheCartEmptiesIt() throws Exception {
        Intent orderIntent;
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(MenuItemTest.STORE)).setup()) {
            MenuItemTest.openItem(menu.get(), "Drinks", "Still water").findViewById(R.id.add_button).performClick();
            orderIntent = MenuItemTest.openCart(menu.get(), 1);
        }
        try (ActivityController<OrderActivity> cart = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup()) {
            View root = cart.get().findViewById(android.R.id.content);
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Clear cart")));
            // cancelButton is the clear-cart action whose text was waited for above.
            cart.get().findViewById(R.id.cancelButton).performClick();
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Your cart is empty")));
            // With true as its flag, findRecentDraftOrder returns null here, showing that clearing
            // removed the stored draft and not just the rows.
            assertEquals(null, Application.getComponent().getOrderModel().findRecentDraftOrder(MenuItemTest.STORE, true));
        }
    }
}
