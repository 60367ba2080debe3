/*
 * Checks that the NEWS tab lists exactly the two published items, newest first, and that clicking
 * the first one starts NewsActivity. The intent captured from MainActivity is used to build
 * NewsActivity, whose content view must show that item's body and title. By the end, the server's
 * global/GetNews call count must be above zero.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.news.activities.NewsActivity;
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
import app.news.ui2.NewsListFragment;
import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J61: the NEWS tab lists the published news, newest first, and a tapped item opens in NewsActivity. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReadNewsTest {
    /**
     * Kept so the call counts can be read after both activities are closed.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void newsTabListsTheNewsAndOpensOne() throws Exception {
        // News must be enabled in AppSettings before the tab is opened.
        assertTrue(Host.idleUntil(AppSettings::getShowNews));
        // Declared outside the first block so the intent is still available after MainActivity is
        // closed.
        Intent opened;
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Host.openTab(activity, NavDrawerItem.NEWS);
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof NewsListFragment));
            RecyclerView list = activity.findViewById(R.id.newsList);
            // Exactly two rows are expected; a third would mean an unpublished item had been
            // listed.
            assertTrue("news listed", Host.idleUntil(() -> list.getChildCount() == 2));
            // Newest first; the one published in 2099 is not out yet.
            assertTrue(AppLauncher.texts(list.getChildAt(0)).contains("New dough recipe"));
            assertTrue(AppLauncher.texts(list.getChildAt(1)).contains("Summer terrace opens"));
            list.getChildAt(0).performClick();
            // Robolectric records the intent instead of starting the activity, and this call takes
            // it off the queue.
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        // The recorded intent builds NewsActivity, so the extras the list put in it decide which
        // item loads.
        try (ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, opened).setup()) {
            NewsActivity activity = controller.get();
            View content = activity.findViewById(R.id.content_ui);
            assertTrue("details shown", Host.idleUntil(() -> Host.text(content).contains("Our dough now rests for 48 hours.")));
            assertTrue(Host.text(content).contains("New dough recipe"));
        }
        // Checked against zero rather than a difference, since no count is taken beforehand.
        assertTrue(server.calls("global/GetNews") > 0);
    }
}
