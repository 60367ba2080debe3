/*
 * With the device placed at fixed coordinates before each test, checks that the store list puts
 * the nearest store first with its distance shown. It also checks that the list came from a stores
 * request made after the count was taken. PlayServicesShadow is installed through @Config
 * alongside Host.setKnownLocation.
 */
package app.store.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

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
import standin.StandInServer;

/** J14: the BROWSE list, nearest store first with its distance, from the host's location. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PlayServicesShadow.class)
public class BrowseStoresTest {
    /**
     * Kept so the test can count store-list requests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Before
    public void atArbat() throws Exception {
        // Runs before each test, so the location is set before the activity is built.
        Host.setKnownLocation(55.7500, 37.5900);
    }

    @Test
    public void listsTheNearestStoreFirstWithItsDistance() throws Exception {
        int calls = server.calls("Stores/GetFiltered");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView stores = controller.get().findViewById(R.id.content_ui);
            // Waits for three items and a laid-out first row whose distance view is visible, since
            // the texts read below include that view.
            assertTrue(Host.idleUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 3
                    && stores.getChildCount() > 0 && stores.getChildAt(0).findViewById(R.id.store_destination).getVisibility() == View.VISIBLE));
            List<String> first = AppLauncher.texts(stores.getChildAt(0));
            // Index 1 of the first row's texts is the store name and index 2 its distance; index 0
            // is not checked.
            assertEquals("Pizzeria at Arbat", first.get(1));
            // The distance shows in feet, as "361 ft".
            assertEquals("361 ft", first.get(2));
            // There must be strictly more store-list requests than before.
            assertTrue(server.calls("Stores/GetFiltered") > calls);
        }
    }
}
