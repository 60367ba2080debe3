/*
 * Walks the store list's location choice end to end with Play Services replaced by
 * PlayServicesShadow. A known device location is set before the main activity starts, so the list
 * first shows the store near it. Clicking the toolbar starts LocationPickerActivity for a result.
 * Robolectric does not launch it, so the test builds the picker from the captured intent. Two map
 * taps each get their address from the server's geocode endpoint. Submit returns the second
 * address, and feeding that result back reorders the list and retitles the main screen.
 */
package com.mirotra.customer.core.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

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

import launcher.AppLauncher;
import launcher.Host;
import launcher.PlayServicesShadow;
import standin.StandInServer;

/**
 * J5: from the store list's toolbar the location picker opens on the customer's place; a tap on the
 * map names the address through the reverse geocoder; the one confirmed orders the list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PlayServicesShadow.class)
public class PickLocationTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void picksALocationForTheStoreList() throws Exception {
        // Set before setup so the store list's first load already sees this place.
        Host.setKnownLocation(55.7510, 37.5960);
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = main.get();
            RecyclerView stores = activity.findViewById(R.id.content_ui);
            // The first row must be the store near the known location before the picker is opened.
            assertTrue(Host.idleUntil(() -> stores.getChildCount() > 0 && AppLauncher.texts(stores.getChildAt(0)).contains("Pizzeria at Arbat")));

            activity.findViewById(R.id.app_toolbar).performClick();
            // Robolectric records the started activity instead of launching it, so its intent is
            // taken here and built by hand below.
            Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(LocationPickerActivity.class.getName(), open.getComponent().getClassName());

            Intent chosen;
            // Baseline count, so a later rise proves an address came from a geocode request.
            int geocodes = server.calls("maps/api/geocode/json");
            try (ActivityController<LocationPickerActivity> picker = Robolectric.buildActivity(LocationPickerActivity.class, open).setup()) {
                ViewGroup container = picker.get().findViewById(R.id.map_container);
                // Waits until the map view is laid out with a width, because the tap coordinates
                // below are computed from its size.
                assertTrue(Host.idleUntil(() -> container.getChildCount() > 0 && container.getChildAt(0).getWidth() > 0));
                View map = container.getChildAt(0);
                AutoCompleteTextView address = picker.get().findViewById(R.id.picker_addressSearch);
                // Just below the marker the picker set on the list's location.
                Host.tap(map, map.getWidth() / 2f, map.getHeight() / 2f + 20);
                // idleUntil returns false if the field never shows this address.
                assertTrue(Host.idleUntil(() -> "Arbat St 10, Moscow, Russia, 119002".equals(address.getText().toString())));
                // The count must exceed the baseline, so the address came through the geocoder and
                // not from cached text.
                assertTrue(server.calls("maps/api/geocode/json") > geocodes);

                // Then a tap on Tverskaya St 7, as the map shows it.
                Host.tapOnMap(Host.mapOf(picker.get()), 55.7582, 37.6106, 0);
                // The second tap replaces the address in the search field.
                assertTrue(Host.idleUntil(() -> "Tverskaya St 7, Moscow, Russia, 125009".equals(address.getText().toString())));
                picker.get().findViewById(R.id.submit).performClick();
                // Submit finishes the picker at once, so no idle wait is needed.
                assertTrue(picker.get().isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
                // The result intent is kept outside the block because the picker controller is
                // closed when the block ends.
                chosen = shadowOf(picker.get()).getResultIntent();
            }

            // The original request intent is passed back so the result matches the request the
            // main activity made.
            shadowOf(activity).receiveResult(open, Activity.RESULT_OK, chosen);
            // The first row changes to the store near the chosen address, which shows the list is
            // now ordered by it.
            assertTrue(Host.idleUntil(() -> stores.getChildCount() > 0 && AppLauncher.texts(stores.getChildAt(0)).contains("Pizzeria on Tverskaya")));
            // The main screen's title shows the confirmed address.
            assertEquals("Tverskaya St 7, Moscow, Russia, 125009", String.valueOf(activity.getTitle()));
        }
    }
}
