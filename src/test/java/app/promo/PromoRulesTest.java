/*
 * Checks two rules on the promo pages without signing anyone in. First, filtering the public list
 * by the free-items award must give the filtered empty state with its button, because every
 * free-items promo the server has is ended or personal. Second, opening the details page directly
 * with a personal promo's id must show the error view. It reuses BrowsePromosTest.list to wait for
 * the list to be visible.
 */
package app.promo;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.promo.activities.PromoActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.common.util.AppSettings;
import app.model.NavDrawerItem;
import launcher.Host;

/** Ended and personal promos stay out of the list even when the filter matches them; a personal promo is not shown to others. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PromoRulesTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void endedAndPersonalPromosStayHidden() throws Exception {
        // Waits until AppSettings.getShowNews is true before the activity is built.
        assertTrue(Host.idleUntil(AppSettings::getShowNews));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Host.openTab(activity, NavDrawerItem.PROMO);
            // The filter button is clicked only once the public list is on screen.
            assertTrue(Host.idleUntil(() -> BrowsePromosTest.list(activity) != null));
            activity.findViewById(R.id.filterButton).performClick();
            // Free items: the only such promos have ended or are personal.
            String freeItems = activity.getString(promo.award.PromoAwardType.FREE_ITEMS.nameRes);
            assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.filter_filterList) != null
                    && Host.row(activity.findViewById(R.id.filter_filterList), freeItems) != null));
            Host.row(activity.findViewById(R.id.filter_filterList), freeItems).performClick();
            activity.findViewById(R.id.submit).performClick();
            View empty = activity.findViewById(R.id.empty_ui);
            // The empty view must carry the filtered-empty message specifically, so a list that
            // ignored the filter would not pass.
            assertTrue("none match", Host.idleUntil(() -> empty.isShown() && Host.text(empty).contains(activity.getString(R.string.promo_empty_filtered))));
            // The empty state also shows its button.
            assertTrue(activity.findViewById(R.id.empty_button).isShown());
        }
        // Builds the details intent by hand, with the id under "ex_promo_id", for a promo the
        // public list never shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class);
        intent.putExtra("ex_promo_id", "p-1704");
        try (ActivityController<PromoActivity> controller = Robolectric.buildActivity(PromoActivity.class, intent).setup()) {
            View error = controller.get().findViewById(R.id.error_ui);
            // The error view is the expected outcome when a personal promo is opened without its
            // customer signed in.
            assertTrue("not for a guest", Host.idleUntil(error::isShown));
        }
    }
}
