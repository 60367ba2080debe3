/*
 * Checks browsing a store's menu. One test goes from the store list on the main screen to a
 * store's menu and opens a category. Another opens the same store on a narrow screen to check grid
 * rows. The last opens a store that has no menu and checks for the error screen. The first test
 * takes the intent the store row starts and builds StoreMenuActivity from it. The other two build
 * it from MenuItemTest.menuIntent. A rule from OrderScreens wraps each test with that helper's
 * store hours.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.Rule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.common.util.AppSettings;
import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J24: from the store list a store's menu opens on its categories, and a category shows its items with prices. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MenuBrowseTest {
    /**
     * Read by the first test to count how many times the menu endpoints were called.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /**
     * openAroundNowEachTest returns the rule that sets the store's hours around every test in this
     * class.
     */
    @Rule
    public final ExternalResource openTheStore = app.order.fragment.OrderScreens.openAroundNowEachTest();

    @Test
    public void storeMenuOpensOnItsCategoriesAndACategoryShowsItsItems() throws Exception {
        // Holds the test until AppSettings reports showNews; if that never happens, the assertion
        // fails before the main screen is built.
        assertTrue(Host.idleUntil(AppSettings::getShowNews));
        Intent menuIntent;
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView stores = main.get().findViewById(R.id.content_ui);
            // The store list counts as loaded only when the adapter is attached and holds exactly
            // three stores.
            assertTrue(Host.idleUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 3));
            // Host.row finds the list row that shows this store name.
            View row = Host.row(stores, "Pizzeria on Tverskaya");
            row.performClick();
            // The started intent is read while the main activity is still open; the menu is then
            // built from that same intent.
            menuIntent = shadowOf(main.get()).getNextStartedActivity();
        }
        // Shows that tapping the store opens the menu screen and not some other screen.
        assertEquals(StoreMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, menuIntent).setup()) {
            View root = menu.get().findViewById(android.R.id.content);
            // Drinks is the category the test waits on before reading the full list of texts.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Drinks")));
            List<String> shown = AppLauncher.texts(root);
            // The store's name and the New, Popular, Pizza and Deli categories must all appear on
            // the first screen, before any category is opened.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Pizzeria on Tverskaya", "New", "Popular", "Pizza", "Deli")));
            // Both GetMenu2 and GetMenuUpdated must have been called at least once.
            assertTrue("the menu came from the server", server.calls("Stores/GetMenu2") > 0 && server.calls("Stores/GetMenuUpdated") > 0);

            RecyclerView categories = menu.get().findViewById(R.id.restaurant_menu_categories_list);
            Host.row(categories, "Pizza").performClick();
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Margherita")));
            shown = AppLauncher.texts(root);
            // Pepperoni shows its price and its lower promo price.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Margherita", "RUB450", "Pepperoni", "RUB520", "RUB470")));
            // Lemonade is in the Drinks category, so its absence shows the list now holds only
            // Pizza items.
            assertFalse(shown.contains("Lemonade"));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aGridMenuRowShowsNoDescription() throws Exception {
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(MenuItemTest.STORE)).setup()) {
            View root = menu.get().findViewById(android.R.id.content);
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Pizza")));
            RecyclerView categories = menu.get().findViewById(R.id.restaurant_menu_categories_list);
            Host.row(categories, "Pizza").performClick();
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Margherita")));
            // The store's menu has two columns: a row keeps its description hidden once the name is laid out.
            RecyclerView items = menu.get().findViewById(R.id.restaurant_menu_items_and_categories_list);
            // The row is looked up by its name after the items have loaded.
            View row = Host.row(items, "Margherita");
            // The description must be missing from both the visible texts and the row's own
            // description view.
            assertFalse(AppLauncher.texts(root).toString(), AppLauncher.texts(root).contains("Tomato, mozzarella and basil"));
            assertEquals(View.GONE, row.findViewById(R.id.item_description).getVisibility());
        }
    }

    @Test
    public void aStoreWithoutAMenuShowsTheErrorAndTryAgain() throws Exception {
        // A store that has no published menu.
        String kitchen = "5a0c1f3e-0000-4000-8000-000000000103";
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(kitchen)).setup()) {
            View root = menu.get().findViewById(android.R.id.content);
            // The kitchen publishes no menu: the server's error shows, with a way to try again.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Try again")));
            // The server's error text names the store id, so the message shows which store failed.
            assertTrue(AppLauncher.texts(root).contains("No menu for store " + kitchen));
        }
    }
}
