/*
 * Checks the item sheet's choice rules. The first test uses Margherita to check that the size
 * group must be filled before adding. It then checks that a modifier's own limit and its group's
 * limit both stop further picks, and that choosing a second size replaces the first. The second
 * test uses a weighed Deli item to check that an empty weight blocks adding. It then checks that
 * the entered weight reaches the server's order line. Both tests open the sheet through
 * MenuItemTest.openItem, and the second one checks out through MenuItemTest.openCart and checkout.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.views.CircleView;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.Rule;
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

/** The item sheet's rules: a required group, the limits of a modifier and of its group, a weighed item's weight. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ModifierRulesTest {
    /**
     * Read at checkout to fetch the order the server holds.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /**
     * Each test runs inside the store hours that OrderScreens.openAroundNowEachTest sets.
     */
    @Rule
    public final ExternalResource openTheStore = app.order.fragment.OrderScreens.openAroundNowEachTest();

    @Test
    public void requiredGroupAndLimitsHoldTheAddBack() throws Exception {
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(MenuItemTest.STORE)).setup()) {
            View sheet = MenuItemTest.openItem(menu.get(), "Pizza", "Margherita");
            // The size is required: Add without it keeps the sheet open and asks for one.
            sheet.findViewById(R.id.add_button).performClick();
            // "Choose one" appearing is the sign that the add was refused.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(sheet).contains("Choose one")));
            assertTrue(sheet.isShown());

            // Extra cheese: at most 2, which also fills the Extras group (at most 2), so olives can't join.
            View cheese = (View) MenuItemTest.viewWithText(sheet, "Extra cheese").getParent();
            cheese.findViewById(R.id.modifier_increment).performClick();
            cheese.findViewById(R.id.modifier_increment).performClick();
            // Two increments reach the limit of 2, so the increment button turns off.
            assertFalse(cheese.findViewById(R.id.modifier_increment).isEnabled());
            View olives = (View) MenuItemTest.viewWithText(sheet, "Olives").getParent();
            olives.performClick();
            // The Extras group is already full with two cheeses, so tapping Olives leaves it
            // unchecked.
            assertFalse(((CircleView) olives.findViewById(R.id.modifier_check)).isChecked());
            // RUB570 is the price with the two cheeses and no size chosen yet.
            assertTrue(AppLauncher.texts(sheet).contains("RUB570"));

            // One size at a time: Large replaces Small.
            ((View) MenuItemTest.viewWithText(sheet, "Small").getParent()).performClick();
            ((View) MenuItemTest.viewWithText(sheet, "Large").getParent()).performClick();
            List<String> shown = AppLauncher.texts(sheet);
            assertTrue(shown.toString(), shown.contains("RUB720"));
            // With a size now chosen, the required-group prompt is gone.
            assertFalse(shown.contains("Choose one"));
        }
    }

    @Test
    public void weighedItemNeedsItsWeightAndIsPricedByIt() throws Exception {
        // Runs as a signed-in customer before checking out this order.
        Host.signIn("+79990001301", "menu-pass-13");
        Intent orderIntent;
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(MenuItemTest.STORE)).setup()) {
            View sheet = MenuItemTest.openItem(menu.get(), "Deli", "Parmesan (kg)");
            // The harmless mistake: Add with the weight left empty.
            sheet.findViewById(R.id.add_button).performClick();
            // The warning view becomes visible and shows "Enter an amount".
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.measure_warning).getVisibility());
            assertTrue(AppLauncher.texts(sheet).contains("Enter an amount"));

            ((EditText) sheet.findViewById(R.id.measureAmount)).setText("0.25");
            assertTrue(AppLauncher.texts(sheet).contains("RUB600/kg"));
            sheet.findViewById(R.id.add_button).performClick();
            orderIntent = MenuItemTest.openCart(menu.get(), 1);
        }
        try (ActivityController<OrderActivity> cart = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup()) {
            View root = cart.get().findViewById(android.R.id.content);
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Proceed")));
            // The cart holds one line (openCart waited for "Cart (1)"), so the order's first item
            // is the Parmesan.
            JsonObject line = MenuItemTest.checkout(cart.get(), server, MenuItemTest.STORE).getAsJsonArray("orderItems").get(0).getAsJsonObject();
            // The delta of 0 means the server must hold exactly 0.25.
            assertEquals(0.25, line.get("weight").getAsDouble(), 0);
            assertEquals(600, line.get("totalPrice").getAsInt());
        }
    }
}
