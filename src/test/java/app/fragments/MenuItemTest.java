/*
 * Drives the store menu screen under Robolectric against the server that Host.start brings up once
 * for the class. menuIntent builds the launch intent, and openItem walks from the category list to
 * the item's add button and returns the view of the item sheet that opens. Both tests then read
 * that sheet's texts, picture count, allergen icons and nutrition dialogs. openCart and checkout
 * continue the same flow to the cart screen and to the order the server records. viewWithText
 * finds a view in a tree by its exact text.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import launcher.AppLauncher;
import launcher.Host;
import standin.OrderRoutes;
import standin.StandInServer;

/** J25: an item's screen shows its pictures, weight, nutrition and allergens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MenuItemTest {
    /**
     * The store id passed as "extra_store_id"; both tests open this one store's menu.
     */
    static final String STORE = "5a0c1f3e-0000-4000-8000-000000000101";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any activity is built, so the menu has a server to load from; the
        // returned server is not kept because no test here queries it.
        Host.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void itemScreenShowsPicturesNutritionAndAllergens() throws Exception {
        // setup() takes the activity through create, start and resume; the try block closes the
        // controller so each test ends with its activity torn down.
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, menuIntent(STORE)).setup()) {
            View sheet = openItem(menu.get(), "Pizza", "Margherita");
            List<String> shown = AppLauncher.texts(sheet);
            // containsAll ignores order and extra texts; on failure the message prints every text
            // the sheet showed.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Margherita, g", "420 g", "Tomato, mozzarella and basil", "RUB450")));
            // The ViewPager's adapter count is the number of pictures the sheet pages through: two
            // for this item.
            assertEquals("both pictures", 2, ((ViewPager) sheet.findViewById(R.id.viewpager)).getAdapter().getCount());
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.attributes_new).getVisibility());
            ViewGroup allergens = sheet.findViewById(R.id.allergens_and_attr_block);
            // Exactly two allergen icons, checked in order by tooltip text because the icons carry
            // no visible label.
            assertEquals(2, allergens.getChildCount());
            assertEquals("Gluten", allergens.getChildAt(0).getTooltipText().toString());
            assertEquals("Milk", allergens.getChildAt(1).getTooltipText().toString());

            sheet.findViewById(R.id.nutrition_info).performClick();
            // The dialog appears only after the main looper runs, so the test polls rather than
            // reading it right after the click.
            assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
            shown = AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // Compared as the whole list, so a missing, extra or reordered row fails.
            assertEquals("[Nutrition facts, Energy, kcal, 980, Protein, 42, Carbohydrates, 120, Fat, 36]", shown.toString());
            // Dismissed so the check further down must also require isShowing: getLatestDialog
            // still returns this closed dialog until a new one opens.
            ShadowDialog.getLatestDialog().dismiss();

            // A modifier with its energy and no other values shows its energy.
            View olives = viewWithText(sheet, "Olives");
            // Climbs from the "Olives" text to the nearest ancestor that holds a nutrition button,
            // which is the modifier's own row, not the sheet's top-level button.
            while (olives.findViewById(R.id.nutrition_info) == null) {
                olives = (View) olives.getParent();
            }
            olives.findViewById(R.id.nutrition_info).performClick();
            assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            shown = AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // "35" is the energy value the server gives this modifier; containsAll tolerates the
            // dialog's labels around it.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Olives", "Green olives", "35")));
        }
    }

    @Test
    public void itemWithOnlyMainImageShowsThatPicture() throws Exception {
        // An item with a main image and no gallery shows that one picture, not the placeholder letter.
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, menuIntent(STORE)).setup()) {
            View sheet = openItem(menu.get(), "Drinks", "Lemonade");
            // With no gallery, the pager's one page comes from the main image.
            assertEquals("the main picture", 1, ((ViewPager) sheet.findViewById(R.id.viewpager)).getAdapter().getCount());
            // GONE, not INVISIBLE, means the placeholder letter takes no space behind the picture.
            assertEquals(View.GONE, sheet.findViewById(R.id.item_placeholderText).getVisibility());
        }
    }

    static Intent menuIntent(String storeId) {
        // As ActivityLauncher.openStoreMenu starts it.
        Intent intent = new Intent().putExtra("extra_store_id", storeId);
        // Sets the component by package and class name, so no Context is needed to build the
        // intent.
        intent.setClassName("com.yumasoft.ypos.pizzeriyka.customer", StoreMenuActivity.class.getName());
        return intent;
    }

    /** Opens the category and taps the item's add button, which opens the item's sheet; returns the sheet's view. */
    static View openItem(StoreMenuActivity activity, String category, String item) throws Exception {
        View root = activity.findViewById(android.R.id.content);
        // The category's text showing anywhere in the content view means the menu has loaded.
        assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains(category)));
        RecyclerView categories = activity.findViewById(R.id.restaurant_menu_categories_list);
        Host.row(categories, category).performClick();
        assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains(item)));
        RecyclerView items = activity.findViewById(R.id.restaurant_menu_items_and_categories_list);
        // A tap counts once a second (the list's debounce).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.row(items, item).findViewById(R.id.item_addToCartButton).performClick();
        // The item sheet opens as a child fragment of the activity's current fragment, so it is
        // looked up in that fragment's child manager by its tag.
        Fragment holder = activity.getCurrentFragment();
        assertTrue(Host.idleUntil(() -> holder.getChildFragmentManager().findFragmentByTag("MenuItemFragment") != null));
        // The sheet asks for the item's count 200 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Returns the fragment's root view, which the caller then searches by id.
        return holder.getChildFragmentManager().findFragmentByTag("MenuItemFragment").getView();
    }

    /** Waits for the menu's cart button to count the lines, taps it and returns the intent it starts (the cart). */
    static Intent openCart(StoreMenuActivity activity, int lines) throws Exception {
        View root = activity.findViewById(android.R.id.content);
        // The toolbar's "Cart (n)" label reflects the lines only once the app has counted them;
        // tapping earlier could open an empty cart.
        assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Cart (" + lines + ")")));
        activity.findViewById(R.id.toolbar_cartButton).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the next start, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the cart's checkout button and returns the order the server then holds for the store's draft. */
    public static JsonObject checkout(OrderActivity cart, StandInServer server, String storeId) throws Exception {
        cart.findViewById(R.id.checkoutButton).performClick();
        // The order id comes from the app's own most recent draft for the store, the draft the
        // checkout tap just acted on.
        String orderId = Application.getComponent().getOrderModel().findRecentDraftOrder(storeId, true).orderId;
        // Polls until the server has the order, then reads it once more to return it.
        assertTrue(Host.idleUntil(() -> OrderRoutes.order(server, orderId) != null));
        return OrderRoutes.order(server, orderId);
    }

    /**
     * Depth-first, parent before children; returns the first TextView whose text equals the
     * argument exactly, or null when none does.
     */
    static TextView viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
