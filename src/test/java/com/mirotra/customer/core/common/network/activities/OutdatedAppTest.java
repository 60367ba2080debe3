/*
 * Raises the server's minimum app version above the running app's, starts the main activity, and
 * checks that the app then starts AppDeprecatedActivity as a new task. That activity's screen must
 * show the outdated message. The minimum is restored after each test because the server is shared
 * across the class.
 */
package com.mirotra.customer.core.common.network.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mirotra.customer.core.main.activities.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.common.util.AppSettings;
import launcher.Host;
import standin.StandInServer;

/** J66: when the server no longer serves the app's version, the app says it is outdated. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OutdatedAppTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @After
    public void restoreMinimum() {
        // Puts back "6.0.0", the minimum under which the app runs normally, for any later test.
        server.setMinAppVersion("6.0.0");
    }

    @Test
    public void serverRefusingTheVersionOpensTheOutdatedScreen() throws Exception {
        // The minimum is raised only after getShowNews turns true.
        assertTrue(Host.idleUntil(AppSettings::getShowNews));
        // "6.1.0" is above the running app's version, so the next start is refused.
        server.setMinAppVersion("6.1.0");
        Intent opened;
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The activity is started from the application context, so the application's queue of
            // started activities is watched, not the main activity's.
            assertTrue("told", Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(AppDeprecatedActivity.class.getName(), opened.getComponent().getClassName());
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        try (ActivityController<AppDeprecatedActivity> controller = Robolectric.buildActivity(AppDeprecatedActivity.class, opened).setup()) {
            // The text is gathered from the whole window, and the assertion prints it if the
            // message is missing.
            String shown = Host.text(controller.get().getWindow().getDecorView());
            assertTrue(shown, shown.contains(controller.get().getString(com.yumasoft.ypos.pizzeriyka.customer.R.string.app_deprecated_message)));
        }
    }
}
