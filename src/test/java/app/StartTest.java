/*
 * Starts the app's test server once, waits until the settings arrive, then builds MainActivity and
 * checks that the store list fragment shows three stores. It then walks every NavDrawerItem,
 * opening the drawer each time and clicking the row whose label matches, when such a row is shown.
 * After each click it checks that the current fragment's tag and class match what the item
 * declares. Items with no row are skipped, and the tabs collected are compared in order with the
 * expected list at the end.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.common.util.AppSettings;
import app.model.NavDrawerItem;
import app.store.browse.StoreListHolderFragment;
import launcher.Host;

/** J1: the app opens on the store list loaded from the server, and the drawer's tabs open their fragments. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void opensOnTheStoreListAndEachTabOpensItsFragment() throws Exception {
        // Waiting for getShowNews first means MainActivity is built after the server's settings
        // are in place, which the final tab list depends on.
        assertTrue("settings loaded", Host.idleUntil(AppSettings::getShowNews));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof StoreListHolderFragment));
            RecyclerView stores = activity.findViewById(R.id.content_ui);
            assertTrue("stores listed", Host.idleUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 3));

            RecyclerView drawer = activity.findViewById(R.id.navDrawer_list);
            List<NavDrawerItem> tabs = new ArrayList<>();
            DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
            for (NavDrawerItem item : NavDrawerItem.values()) {
                // The drawer is reopened on every pass, without animation, so each row lookup runs
                // against a shown list.
                drawerLayout.openDrawer(GravityCompat.START, false);
                Host.idleUntil(() -> drawer.isShown());
                View row = Host.row(drawer, item.getLabelText(activity));
                if (row != null) {
                    tabs.add(item);
                    row.performClick();
                    // Waiting on the tag, not the class, lets the fragment switch finish before
                    // the class is compared. tagOf guards against a null current fragment.
                    Host.idleUntil(() -> item.tag.equals(tagOf(activity.getCurrentFragment())));
                    assertEquals(item.name(), item.optionsFragment.call().getClass(), activity.getCurrentFragment().getClass());
                }
            }
            // Not signed in, with the seed's settings: news on, home screen off.
            assertEquals(Arrays.asList(NavDrawerItem.BROWSE, NavDrawerItem.PROMO, NavDrawerItem.NEWS), tabs);
        }
    }

    /**
     * Returns null for a missing fragment so that the equals in the wait condition does not throw.
     */
    static String tagOf(Fragment fragment) {
        return fragment == null ? null : fragment.getTag();
    }
}
