/*
 * Turns on the server's "showHomeScreen" setting for the whole class and sets it back to false
 * afterwards, then opens MainActivity on the HOMESCREEN tab. The signed-in test checks that the
 * list lays out its ten containers and shows points, personal and running promos, stores and news.
 * It also checks that a fresh HomeScreen/Get call was made, and that tapping the open-stores row
 * starts MainActivity on BROWSE. The guest test checks that a login row takes the place of the
 * points and the personal promo, while the running promos still show.
 */
package app.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.common.util.AppSettings;
import app.homescreen.ui.HomeScreenFragment;
import app.model.NavDrawerItem;
import launcher.Host;
import standin.StandInServer;

/** J64: with the home screen switched on, the HOMESCREEN tab shows the customer's points and card, promos, stores and news. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w400dp-h3000dp")
public class HomeScreenTest {
    /**
     * Kept so the class-level teardown can change the same settings object that setup changed.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
        // Set before any activity is built; each test then waits for AppSettings to report it,
        // since the app picks settings up asynchronously.
        server.customerAppSettings().addProperty("showHomeScreen", true);
    }

    @AfterClass
    public static void restoreSettings() {
        // Written back as false rather than removed, so later test classes on the same server see
        // the home screen switched off.
        server.customerAppSettings().add("showHomeScreen", new JsonPrimitive(false));
    }

    @Test
    public void homeScreenShowsPointsPromosStoresAndNews() throws Exception {
        assertTrue(Host.idleUntil(AppSettings::getShowHomeScreen));
        Host.signIn("+79990001701", "content-pass-17");
        // Baseline count, so the check after the activity closes proves this screen asked the
        // server anew.
        int asked = server.calls("HomeScreen/Get");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Host.openTab(activity, NavDrawerItem.HOMESCREEN);
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof HomeScreenFragment));
            RecyclerView list = activity.findViewById(R.id.homeScreenList);
            // RecyclerView creates children only for rows that fit on screen; the class's 3000dp
            // height lets all ten containers be laid out and counted.
            assertTrue("containers shown", Host.idleUntil(() -> list.isShown() && list.getChildCount() == 10));
            String shown = Host.text(list);
            // The server's balance of the account, its personal promo with progress, the running promos, stores and news.
            for (String text : new String[] {"240", "Third pizza free", "1 of 2 bought", "Arbat lunch: 15% off", "open now", "New dough recipe"}) {
                assertTrue(text + " in " + shown, shown.contains(text));
            }
            // The main store's categories, 4 a row: a count the grid has no shape of its own for.
            RecyclerView categories = activity.findViewById(R.id.categories_view);
            // Only checks that the category grid shows at least one cell, not how many.
            assertTrue(categories.isShown() && categories.getChildCount() > 0);
            // Tapping the open-stores container starts MainActivity again with
            // "extra_show_profile" set to BROWSE's drawer id, the same extra that opens a tab by
            // intent.
            rowHolding(list, R.id.homescreen_opened_stores).performClick();
            Intent browse = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), browse.getComponent().getClassName());
            assertEquals(NavDrawerItem.BROWSE.navDrawerId, browse.getIntExtra("extra_show_profile", -1));
        }
        assertTrue(server.calls("HomeScreen/Get") > asked);
    }

    @Test
    public void guestSeesTheLoginRowInsteadOfPointsAndCard() throws Exception {
        assertTrue(Host.idleUntil(AppSettings::getShowHomeScreen));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Host.openTab(activity, NavDrawerItem.HOMESCREEN);
            RecyclerView list = activity.findViewById(R.id.homeScreenList);
            // Read from resources so the check follows the app's own wording.
            String login = activity.getString(R.string.homescreen_login);
            assertTrue("login row", Host.idleUntil(() -> list.isShown() && Host.text(list).contains(login)));
            String shown = Host.text(list);
            // The running promo still shows for a guest, while both the points label and the
            // personal promo must be absent.
            assertTrue(shown, shown.contains("Arbat lunch: 15% off") && !shown.contains(activity.getString(R.string.yours_points)) && !shown.contains("Third pizza free"));
        }
    }

    /**
     * Searches only the laid-out children, and needs the id both present and shown in the same
     * row; otherwise it fails with the numeric id in the message.
     */
    static View rowHolding(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null && list.getChildAt(i).findViewById(id).isShown()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + id);
    }
}
