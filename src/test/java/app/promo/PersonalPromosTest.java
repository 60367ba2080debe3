/*
 * Signs a customer in, opens the promo tab, switches to the second of its two tabs and checks the
 * personal promos listed there. Each promo carries progress text the app derives from the server's
 * counts, and the personal endpoint must have been called. list searches the promo container's
 * child fragments for the personal page, because the public list uses the same promosList view id
 * and a lookup on the activity could find that one instead.
 */
package app.promo;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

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
import app.promo.list.PersonalPromoListFragment;
import launcher.Host;
import standin.StandInServer;

/** J59: a signed-in customer sees the promos made for them, with what is still missing to earn each. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class PersonalPromosTest {
    /**
     * Kept so the test can count personal-promo requests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void personalTabShowsMyPromoAndItsProgress() throws Exception {
        // Waits until AppSettings.getShowNews is true before the activity is built.
        assertTrue(Host.idleUntil(AppSettings::getShowNews));
        // Signing in before the activity is built means it starts with the customer whose personal
        // promos are checked.
        Host.signIn("+79990001701", "content-pass-17");
        // Counted before the activity starts, so the last check sees only this test's requests.
        int asked = server.calls("Promo/GetPersonal");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Host.openTab(activity, NavDrawerItem.PROMO);
            TabLayout tabs = activity.findViewById(R.id.container_tabs);
            // Waits until the tab strip is shown with both tabs; index 1 is the personal page.
            assertTrue("personal tab", Host.idleUntil(() -> tabs.isShown() && tabs.getTabCount() == 2));
            // Clicks the tab's own view, as a tap would, rather than selecting the tab in code.
            tabs.getTabAt(1).view.performClick();
            assertTrue("my promo listed", Host.idleUntil(() -> list(activity) != null
                    && Host.text(list(activity)).contains("Third pizza free")));
            // Two Margheritas make the set; the server counts one bought.
            assertTrue(Host.text(list(activity)), Host.text(list(activity)).contains("Margherita: 1"));
            // Three pies of one count as one: one of three bought, not the gift, and two rye loaves left.
            assertTrue("over-bought set listed", Host.idleUntil(() -> Host.row(list(activity), "Bakery set: free coffee") != null));
            // Reads only this one promo's row, so its texts are not mixed with the other promo's
            // progress.
            String overBought = Host.text(Host.row(list(activity), "Bakery set: free coffee"));
            assertTrue(overBought, overBought.contains("1 of 3 bought") && overBought.contains("Rye loaf: 2"));
        }
        // There must be strictly more personal-promo requests than before.
        assertTrue(server.calls("Promo/GetPersonal") > asked);
    }

    /**
     * Returns null while no personal page has a view or its list is hidden, so the waits retry;
     * the first personal page found decides the result.
     */
    static RecyclerView list(MainActivity activity) {
        for (Fragment page : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof PersonalPromoListFragment && page.getView() != null) {
                View list = page.getView().findViewById(R.id.promosList);
                return list.isShown() ? (RecyclerView) list : null;
            }
        }
        return null;
    }
}
