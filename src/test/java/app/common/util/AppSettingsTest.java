/*
 * Both tests share one server started in startServer and read the settings through AppSettings'
 * static getters and the component's AppState. The first test edits the JSON the server serves,
 * reinitialises the app state to fetch it, and then restores the served settings. It then shows
 * that a fresh AppState first reports the cached, edited values until the server's restored answer
 * replaces them. The second test shifts the server's clock and checks
 * AppSettings.getTimeDifference after each reinitialisation.
 */
package app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.main.state.AppState;
import launcher.Host;
import standin.StandInServer;

/** The tenant's settings come from the server at start, are cached for the next start, and give the clock difference. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppSettingsTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void serverSettingsReachAppSettingsAndTheCachedCopyServesTheNextStart() throws Exception {
        assertTrue("settings loaded", Host.idleUntil(AppSettings::getShowNews));
        assertFalse(AppSettings.getShowHomeScreen());
        assertEquals(2, AppSettings.getColumnsInMenu());
        assertTrue(AppSettings.getInlineWeightAndModifiers());
        assertTrue(AppSettings.isModifiersEnabled());
        assertFalse(AppSettings.isPointsHidden());

        JsonObject served = server.customerAppSettings();
        // A deep copy keeps the original values, since served is the live object the server
        // answers with and it is edited below.
        JsonObject seed = served.deepCopy();
        try {
            served.addProperty("hidePointsLabel", true);
            served.addProperty("columnsInMenu", 0);
            Application.getComponent().getAppState().initialize(Application.getInstance());
            assertTrue("new settings loaded", Host.idleUntil(AppSettings::isPointsHidden));
            assertTrue(AppSettings.getHidePointsLabel());
            // The served 0 reads back as 1 through AppSettings, while the raw settings object
            // checked further down keeps 0.
            assertEquals("never below one column", 1, AppSettings.getColumnsInMenu());
        } finally {
            // Copying every seed entry back restores the served settings even when an assertion
            // failed, so later loads see the original values.
            seed.entrySet().forEach(e -> served.add(e.getKey(), e.getValue()));
        }

        AppState nextStart = new AppState();
        nextStart.initialize(Application.getInstance());
        assertTrue("cached copy before the server answers", nextStart.isPointsHidden());
        // This is read before any idling, so the value comes from the copy the previous load
        // cached, not from the server.
        assertEquals(0, nextStart.getSettings().getColumnsInMenu());
        assertTrue("server's answer replaces it", Host.idleUntil(() -> !nextStart.isPointsHidden()));
        assertEquals(2, nextStart.getSettings().getColumnsInMenu());
    }

    @Test
    public void timeDifferenceCountsOnlyBeyondAMinute() throws Exception {
        long twoHours = TimeUnit.HOURS.toMillis(2);
        AppState state = Application.getComponent().getAppState();
        assertTrue("settings loaded", Host.idleUntil(AppSettings::getShowNews));
        assertEquals("the clocks agree", 0, AppSettings.getTimeDifference());
        try {
            server.setClockOffset(twoHours);
            state.initialize(Application.getInstance());
            assertTrue(Host.idleUntil(() -> AppSettings.getTimeDifference() != 0));
            // The 5000 ms tolerance allows for the time between the server stamping its clock and
            // the app reading it.
            assertEquals(twoHours, AppSettings.getTimeDifference(), 5000);

            server.setClockOffset(TimeUnit.SECONDS.toMillis(-30));
            state.initialize(Application.getInstance());
            // A skew of 30 seconds is under a minute, so the difference is expected to drop back
            // to 0.
            assertTrue("within a minute the clocks agree", Host.idleUntil(() -> AppSettings.getTimeDifference() == 0));
        } finally {
            server.setClockOffset(0);
        }
    }
}
