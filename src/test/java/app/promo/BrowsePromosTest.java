/*
 * Checks that the promo tab lists exactly the running promos the server offers, and that choosing
 * the points award in the filter narrows the list to one entry. The filter must also set the
 * toolbar's filter count to one and make the app request the filtered list again. list returns the
 * promo RecyclerView only while it is on screen, so the waits keep polling while the list is
 * absent or hidden.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.common.util.AppSettings;
import app.model.NavDrawerItem;
import app.promo.list.PromoListContainerFragment;
import launcher.Host;
import standin.StandInServer;

/** J58: the PROMO tab lists the running promos of the tenant's stores, and its filter narrows them by award. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrowsePromosTest {
    /**
     * Kept so the test can count promo requests before and after.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void promoTabListsRunningPromosAndTheFilterNarrowsThem() throws Exception {
        // Waits until AppSettings.getShowNews is true before building the activity, so the
        // activity starts with that setting on.
        assertTrue(Host.idleUntil(AppSettings::getShowNews));
        // Taking the count before the activity starts means the final check counts only requests
        // made in this test.
        int asked = server.calls("Promo/GetFiltered");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Host.openTab(activity, NavDrawerItem.PROMO);
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof PromoListContainerFragment));
            // Exactly two rows: the two running public promos, with the ended and the personal one
            // left out.
            assertTrue("promos listed", Host.idleUntil(() -> list(activity) != null && list(activity).getChildCount() == 2));
            String shown = Host.text(list(activity));
            assertTrue(shown, shown.contains("Arbat lunch: 15% off") && shown.contains("Double points on delivery"));
            // Ended last year; personal to one customer.
            assertFalse(shown.contains("Last year's free drink") || shown.contains("Third pizza free"));

            activity.findViewById(R.id.filterButton).performClick();
            // The filter row's label is read from the award type's string resource, so the test
            // follows the app's own wording.
            String points = activity.getString(promo.award.PromoAwardType.POINTS.nameRes);
            assertTrue("filter shown", Host.idleUntil(() -> activity.findViewById(R.id.filter_filterList) != null
                    && Host.row(activity.findViewById(R.id.filter_filterList), points) != null));
            Host.row(activity.findViewById(R.id.filter_filterList), points).performClick();
            activity.findViewById(R.id.submit).performClick();
            assertTrue("filtered", Host.idleUntil(() -> list(activity) != null && list(activity).getChildCount() == 1
                    && Host.text(list(activity)).contains("Double points on delivery")));
            // One award ticked gives a filter count of "1".
            assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.toolbar_filterCount)).getText().toString());
        }
        // At least two new requests: one for the first listing and one after the filter is
        // submitted.
        assertTrue("asked again with the filter", server.calls("Promo/GetFiltered") >= asked + 2);
    }

    /**
     * Returns null while the view is missing or hidden, so the callers' waits retry instead of
     * reading a list that is not yet visible.
     */
    static RecyclerView list(MainActivity activity) {
        View list = activity.findViewById(R.id.promosList);
        return list != null && list.isShown() ? (RecyclerView) list : null;
    }
}
