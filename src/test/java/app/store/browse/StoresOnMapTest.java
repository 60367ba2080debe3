/*
 * Drives the main screen from its store list to its map. It waits for the list to load, presses
 * the toolbar's map button, and waits until the map is laid out and has fetched stores again. It
 * then taps a spot and checks that clicking the marker's info window starts the store menu with
 * the expected store id. Progress is measured by the server's per-endpoint call counter going up,
 * not by its absolute value.
 */
package app.store.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.mirotra.customer.core.main.activities.MainActivity;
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
import launcher.PlayServicesShadow;
import standin.StandInServer;

/** J15: the list's map button shows the stores of the visible area as markers; a marker's window opens the store. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PlayServicesShadow.class)
public class StoresOnMapTest {
    /**
     * Assigned once for the class in startServer and read only through its call counters here.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void browsesTheStoresOfTheVisibleArea() throws Exception {
        // Set before the activity is built, so it is in place by the time setup runs.
        Host.setKnownLocation(55.7500, 37.5930);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView stores = activity.findViewById(R.id.content_ui);
            assertTrue(Host.idleUntil(() -> stores.getChildCount() > 0 && AppLauncher.texts(stores.getChildAt(0)).contains("Pizzeria at Arbat")));
            // Counter snapshot taken after the list has loaded. The map wait below needs a larger
            // count, which shows a new fetch happened after the map button was pressed.
            int calls = server.calls("Stores/GetFiltered");

            ((View) activity.findViewById(R.id.toolbar_buttonImage).getParent()).performClick();
            // Five conditions must all hold: a map fragment exists, it has a view, that view has a
            // non-zero width (it has been laid out), a new Stores/GetFiltered call has been made,
            // and the map_refresh spinner has stopped. A tap made before all of them hold could
            // land on an unmeasured or empty map.
            assertTrue(Host.idleUntil(() -> Host.mapOf(activity) != null && Host.mapOf(activity).getView() != null
                    && Host.mapOf(activity).getView().getWidth() > 0 && server.calls("Stores/GetFiltered") > calls
                    && !((SwipeRefreshLayout) activity.findViewById(R.id.map_refresh)).isRefreshing()));
            SupportMapFragment map = Host.mapOf(activity);
            View mapView = map.getView();

            // The camera stands on the customer at Arbat; Tverskaya and Sokol lie outside the area shown.
            Host.tapOnMap(map, 55.7496, 37.5916, -10);
            // The info window's texts are searched inside the map view, so the window is expected
            // as a child of it. That is why the view's last child is then clicked to open the
            // store.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(mapView).containsAll(java.util.Arrays.asList("Pizzeria at Arbat", "Arbat, Moscow,  RU"))));
            ((android.view.ViewGroup) mapView).getChildAt(((android.view.ViewGroup) mapView).getChildCount() - 1).performClick();
            // Robolectric records the started intent instead of launching it. It must target
            // StoreMenuActivity and carry the store's id in extra_store_id.
            Intent menu = shadowOf(activity).getNextStartedActivity();
            assertEquals(StoreMenuActivity.class.getName(), menu.getComponent().getClassName());
            assertEquals("5a0c1f3e-0000-4000-8000-000000000102", menu.getStringExtra("extra_store_id"));
        }
    }
}
