/*
 * Checks a combo whose related modifiers form a required group. The test first taps Add with no
 * drink chosen and expects the sheet to ask for one. It then picks Cola, checks that the price
 * rises to RUB420, and adds the combo to the cart. After checkout it checks that the server's
 * order line has the same total and records the drink as a related modifier.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** A combo's related modifiers (ModifierTree's item tree): one drink is required, its price is added, and the server prices the choice. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1000dp")
public class RelatedModifiersTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void comboTakesOneRequiredDrink() throws Exception {
        // The test ends with a checkout, so it runs as a signed-in customer.
        Host.signIn("+79990001301", "menu-pass-13");
        Intent orderIntent;
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(MenuItemTest.STORE)).setup()) {
            View sheet = MenuItemTest.openItem(menu.get(), "Combos", "Lunch combo");
            sheet.findViewById(R.id.add_button).performClick();
            // Without a drink chosen, Add is refused and the prompt appears.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(sheet).contains("Choose one")));

            ((View) MenuItemTest.viewWithText(sheet, "Cola").getParent()).performClick();
            // The Cola's price is included in the RUB420 shown.
            assertTrue(AppLauncher.texts(sheet).contains("RUB420"));
            assertFalse(AppLauncher.texts(sheet).contains("Choose one"));
            sheet.findViewById(R.id.add_button).performClick();
            orderIntent = MenuItemTest.openCart(menu.get(), 1);
        }
        try (ActivityController<OrderActivity> cart = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup()) {
            View root = cart.get().findViewById(android.R.id.content);
            // The cart shows the same total before checkout.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("RUB420")));
            JsonObject line = MenuItemTest.checkout(cart.get(), server, MenuItemTest.STORE).getAsJsonArray("orderItems").get(0).getAsJsonObject();
            assertEquals(420, line.get("totalPrice").getAsInt());
            // Matched as exact JSON: one related modifier with quantity 1 and price 30, which is
            // part of the total of 420.
            assertEquals("[{\"modifierId\":\"rel-cola\",\"quantity\":1,\"price\":30}]", line.get("relatedModifiers").toString());
        }
    }
}
