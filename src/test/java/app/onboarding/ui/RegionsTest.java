/*
 * Switches the server to several regions for this class only, and shadows Play Services so the
 * device location can be set. The tenant is loaded first. Once it allows region selection, the
 * drawer's REGIONS row opens RegionsListFragment, whose three rows must be ordered by distance
 * from the set location. Picking a row must store its id as the tenant's selected region.
 */
package app.onboarding.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.store.network.model.Store2;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.model.NavDrawerItem;
import launcher.AppLauncher;
import launcher.Host;
import launcher.PlayServicesShadow;
import standin.StandInServer;

/** J4: for a tenant with several regions the drawer's REGIONS tab lists them nearest first; the one picked is kept. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PlayServicesShadow.class)
public class RegionsTest {
    /**
     * Shared by setup and teardown so the several-regions flag can be turned off after the class.
     */
    private static StandInServer server;

    @BeforeClass
    public static void severalRegions() throws Exception {
        server = Host.start();
        server.setSeveralRegions(true);
    }

    /**
     * Turns the flag back off so the server is left with one region once this class is done.
     */
    @AfterClass
    public static void oneRegion() {
        server.setSeveralRegions(false);
    }

    /**
     * Read fresh on every call, so the waits see the tenant as soon as the provider holds it.
     */
    static Store2 tenant() {
        return Application.getComponent().getTenantProvider().getCurrentTenant();
    }

    @Test
    public void picksARegionFromTheDrawer() throws Exception {
        // These coordinates decide which region counts as nearest; the expected order puts Saint
        // Petersburg first.
        Host.setLocation(59.93, 30.33);
        // The tenant as the screens that need it (a store's menu, the profile) load and keep it.
        Application.getComponent().getTenantProvider().getTenant().subscribe(t -> { }, e -> { });
        assertTrue(Host.idleUntil(() -> tenant() != null && tenant().isRegionSelectable()));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            RecyclerView drawer = activity.findViewById(R.id.navDrawer_list);
            String label = NavDrawerItem.REGIONS.getLabelText(activity);
            // The wait allows for the REGIONS row being added to the drawer some time after the
            // activity is set up.
            assertTrue(Host.idleUntil(() -> Host.row(drawer, label) != null));
            Host.row(drawer, label).performClick();

            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof RegionsListFragment));
            RecyclerView regions = activity.findViewById(R.id.list);
            assertTrue(Host.idleUntil(() -> regions.getChildCount() == 3));
            assertEquals(Arrays.asList("Saint Petersburg", "Moscow", "Kazan"), AppLauncher.texts(regions));
            Host.row(regions, "Kazan").performClick();
            // The choice is checked on the current tenant object by region id, not on the screen.
            assertTrue(Host.idleUntil(() -> "kzn".equals(tenant().getSelectedRegionId())));
        }
    }
}
