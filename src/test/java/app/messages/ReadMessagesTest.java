/*
 * Checks that a signed-in customer's MESSAGES tab lists exactly two messages, in order, and leaves
 * out one addressed to someone else. The test waits for AppSettings.getShowNews and signs in. It
 * records the server's events/GetFiltered call count, then opens the profile tab first so that the
 * drawer can offer messages. The call count must have grown by the end, which shows the list was
 * requested from the server.
 */
package app.messages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.application.Application;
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
import app.messages.ui2.MessagesListFragment;
import app.model.NavDrawerItem;
import launcher.Host;
import standin.StandInServer;

/** J63: the drawer's MESSAGES tab lists the customer's own messages, newest first. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReadMessagesTest {
    /**
     * Kept from Host.start() so the test can read how many times each endpoint was called.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void messagesTabListsMyMessages() throws Exception {
        // The test goes no further until AppSettings.getShowNews reports true.
        assertTrue(Host.idleUntil(AppSettings::getShowNews));
        Host.signIn("+79990001701", "content-pass-17");
        // The count is taken before the activity exists, so every request the screen makes adds to
        // it.
        int asked = server.calls("events/GetFiltered");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The drawer offers messages once the profile is loaded: open it, then come back to the screen.
            Host.openTab(activity, NavDrawerItem.PROFILE);
            assertTrue(Host.idleUntil(() -> !Application.getComponent().getProfileModel().isEmpty()));
            // The profile must be loaded before this pause and resume, which is why the wait above
            // comes first.
            controller.pause().resume();
            Host.openTab(activity, NavDrawerItem.MESSAGES);
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof MessagesListFragment));
            // list() returns null while the view is absent or hidden, so this passes only once the
            // messages list is shown with exactly two rows.
            assertTrue("messages listed", Host.idleUntil(() -> list(activity) != null && list(activity).getChildCount() == 2));
            String first = Host.text(list(activity).getChildAt(0));
            String second = Host.text(list(activity).getChildAt(1));
            assertTrue(first, first.contains("VERA-17"));
            assertTrue(second, second.contains("Thank you for joining us, Vera"));
            // The text of the whole list must not include the message meant for another customer.
            assertFalse(Host.text(list(activity)).contains("Not Vera's"));
        }
        assertTrue(server.calls("events/GetFiltered") > asked);
    }

    /**
     * Returns the messages RecyclerView only when it exists and isShown(); otherwise null, which
     * the waits treat as not ready yet.
     */
    static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.messagesList);
        return list != null && list.isShown() ? list : null;
    }
}
