/*
 * Follows a promo from the list to its stores. Clicking a promo row records an intent for
 * PromoActivity, which is then built in its own controller; the details page must fetch the promo
 * once, and its tenant row records an intent for MainActivity that lists only that promo's two
 * stores. The filter screen then shows the promo as a row: two taps (off, then on) keep the two
 * stores, and one tap (off) brings back all three. Each screen gets its own controller because
 * Robolectric records started activities without launching them.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.promo.activities.PromoActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.common.util.AppSettings;
import app.model.NavDrawerItem;
import launcher.Host;
import standin.StandInServer;

/** J60: a promo opens from the list, and "apply" takes the user to the list of its stores; J17: the filter screen shows it as a row; unticked and ticked again it lists its stores, unticked all stores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UsePromoTest {
    /**
     * Kept so the test can count promo detail requests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void openedPromoLeadsToItsStore() throws Exception {
        // Waits until AppSettings.getShowNews is true before the first activity is built.
        assertTrue(Host.idleUntil(AppSettings::getShowNews));
        // Holds the intent each screen starts, so the next controller can be built from it.
        Intent opened;
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Host.openTab(activity, NavDrawerItem.PROMO);
            assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.promosList) != null
                    && Host.row(activity.findViewById(R.id.promosList), "Double points on delivery") != null));
            Host.row(activity.findViewById(R.id.promosList), "Double points on delivery").performClick();
            // The recorded intent is taken before the controller closes.
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PromoActivity.class.getName(), opened.getComponent().getClassName());
        // Counted before the details page is built, so the next check sees only its own requests.
        int asked = server.calls("Promo/Get");
        try (ActivityController<PromoActivity> controller = Robolectric.buildActivity(PromoActivity.class, opened).setup()) {
            PromoActivity activity = controller.get();
            View content = activity.findViewById(R.id.content_ui);
            assertTrue("details shown", Host.idleUntil(() -> Host.text(content).contains("Points on every delivery order from Tverskaya and Sokol")));
            // Exactly one more request: the details page fetches the promo once, not repeatedly.
            assertEquals(asked + 1, server.calls("Promo/Get"));
            activity.findViewById(R.id.promo_tenantRow).performClick();
            // Waits with peek so the intent stays queued for getNextStartedActivity; the wait's
            // result is ignored, and if no activity started, opened is null and the class check
            // below fails.
            Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, opened).setup()) {
            MainActivity activity = controller.get();
            // The stores list uses the same content_ui id the store browse tests read.
            RecyclerView stores = activity.findViewById(R.id.content_ui);
            // Reused twice: after the first load, and after the promo row is ticked off and on.
            BooleanSupplier promoStores = () -> stores.isShown() && stores.getAdapter() != null && stores.getAdapter().getItemCount() == 2
                    && Host.text(stores).contains("Pizzeria on Tverskaya") && Host.text(stores).contains("Pizzeria Kitchen Sokol");
            assertTrue("only the promo's stores", Host.idleUntil(promoStores));
            // The first pass taps twice, unticking and reticking, so the list must stay at the
            // promo's two stores. The second pass taps once, leaving no promo ticked, which is
            // checked after the loop.
            for (int taps : new int[] {2, 1}) {
                activity.findViewById(R.id.filterButton).performClick();
                assertTrue("the promo's row, under its name", Host.idleUntil(() -> activity.findViewById(R.id.filter_filterList) != null
                        && Host.row(activity.findViewById(R.id.filter_filterList), "Double points on delivery") != null));
                // The row is looked up fresh for every tap.
                for (int tap = 0; tap < taps; tap++) Host.row(activity.findViewById(R.id.filter_filterList), "Double points on delivery").performClick();
                activity.findViewById(R.id.submit).performClick();
                if (taps == 2) assertTrue("off and on again: the promo's stores", Host.idleUntil(promoStores));
            }
            // getAdapter is not null-checked here because promoStores has already seen an adapter.
            assertTrue("all stores again", Host.idleUntil(() -> stores.isShown() && stores.getAdapter().getItemCount() == 3));
        }
    }
}
