/*
 * From a known location, checks the filter screen's delivery row and rating sort row, applied with
 * submit. They must cut the list from three stores to two and reorder it by rating. The toolbar's
 * filter count must show one. Before filtering the list is nearest first, so the first row is the
 * store closest to the set coordinates.
 */
package app.store.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.Before;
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
import launcher.PlayServicesShadow;

/** J17: the filter screen's service type and sort rows, applied with its check button, narrow and order the list. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PlayServicesShadow.class)
public class FilterStoresTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Before
    public void atSokol() throws Exception {
        // Runs before each test, so the location is set before the activity is built.
        Host.setKnownLocation(55.8040, 37.5160);
    }

    @Test
    public void filtersByServiceTypeSortedByRating() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView stores = activity.findViewById(R.id.content_ui);
            // Waits for all three stores and at least one laid-out row before reading the first.
            assertTrue(Host.idleUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 3 && stores.getChildCount() > 0));
            // Nearest first at this location; index 1 of a row's texts is the store name.
            assertEquals("Pizzeria Kitchen Sokol", AppLauncher.texts(stores.getChildAt(0)).get(1));

            activity.findViewById(R.id.filterButton).performClick();
            assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.filter_filterList) != null
                    && ((RecyclerView) activity.findViewById(R.id.filter_filterList)).getChildCount() > 0));
            RecyclerView rows = activity.findViewById(R.id.filter_filterList);
            Host.row(rows, activity.getString(R.string.order_type_delivery)).performClick();
            // The rating row is near the end of the list and may not be laid out yet, so the list
            // is scrolled to its last position first.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            assertTrue(Host.idleUntil(() -> Host.row(rows, activity.getString(R.string.store_filter_selector_rating)) != null));
            Host.row(rows, activity.getString(R.string.store_filter_selector_rating)).performClick();
            // Submitting applies the service type and the sort together.
            activity.findViewById(R.id.submit).performClick();

            // Two items and two laid-out rows: the delivery filter leaves out one of the three
            // stores.
            assertTrue(Host.idleUntil(() -> stores.isShown() && stores.getAdapter().getItemCount() == 2 && stores.getChildCount() == 2));
            // Nearest first before; now by rating: Tverskaya 4.7, Sokol 4.1.
            assertEquals("Pizzeria on Tverskaya", AppLauncher.texts(stores.getChildAt(0)).get(1));
            assertEquals("Pizzeria Kitchen Sokol", AppLauncher.texts(stores.getChildAt(1)).get(1));
            // Two rows were clicked but the count is "1", so the sort choice does not add to it.
            assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.toolbar_filterCount)).getText().toString());
        }
    }
}
