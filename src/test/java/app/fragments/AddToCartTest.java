/*
 * Signs in, opens the store menu through MenuItemTest's helpers, picks Large and two portions of
 * Extra cheese on Margherita, and adds the item. The cart intent captured before the menu closes
 * then opens OrderActivity, which must show the priced line and its breakdown once the server
 * answers. checkout returns the order JSON the server received, and its customer, totals and
 * modifier list are checked.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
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

/** J26: an item with its modifiers chosen goes to the cart, and the server prices it when the cart goes on to the order. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddToCartTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void itemWithModifiersGoesToTheCartAndIsPricedByTheServer() throws Exception {
        Host.signIn("+79990001301", "menu-pass-13");
        Intent orderIntent;
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(MenuItemTest.STORE)).setup()) {
            View sheet = MenuItemTest.openItem(menu.get(), "Pizza", "Margherita");
            ((View) MenuItemTest.viewWithText(sheet, "Large").getParent()).performClick();
            View cheese = (View) MenuItemTest.viewWithText(sheet, "Extra cheese").getParent();
            cheese.findViewById(R.id.modifier_increment).performClick();
            cheese.findViewById(R.id.modifier_increment).performClick();
            // 450 base, plus 150 for Large, plus 2 x 60 for cheese gives 720, which is shown
            // before the item is added.
            assertTrue(AppLauncher.texts(sheet).contains("RUB720"));
            sheet.findViewById(R.id.add_button).performClick();

            orderIntent = MenuItemTest.openCart(menu.get(), 1);
        }
        // The captured intent must name OrderActivity before it is used to build that activity.
        assertEquals(OrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        try (ActivityController<OrderActivity> cart = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup()) {
            View root = cart.get().findViewById(android.R.id.content);
            // Waits for the total, which appears after the server prices the cart.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("RUB720")));
            List<String> shown = AppLauncher.texts(root);
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Margherita", "720.00", "RUB720")));
            assertTrue(shown.toString(), shown.contains("Base price: 450.00\nLarge (150.00)\nExtra cheese (2 x 60.00)"));

            JsonObject order = MenuItemTest.checkout(cart.get(), server, MenuItemTest.STORE);
            assertEquals("c-0013", order.get("customerId").getAsString());
            assertEquals(720, order.get("subTotal").getAsInt());
            JsonObject line = order.getAsJsonArray("orderItems").get(0).getAsJsonObject();
            assertEquals("item-margherita", line.get("menuItemId").getAsString());
            // Each modifier's price is its line total: one Large at 150, and two cheese at 60
            // each, giving 120.
            assertEquals("[{\"modifierId\":\"mod-large\",\"quantity\":1,\"price\":150},{\"modifierId\":\"mod-cheese\",\"quantity\":2,\"price\":120}]",
                    line.get("commonModifiers").toString());
        }
    }
}
