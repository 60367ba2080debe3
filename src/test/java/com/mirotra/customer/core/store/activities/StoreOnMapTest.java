/*
 * Opens the store's details, follows the address to the full-screen map activity, and taps the
 * store's marker, all under Robolectric. The map activity is built from the intent that the
 * details screen recorded. Taps are made only after the map view has been added and laid out,
 * because the tap's position is worked out from the view's size.
 */
package com.mirotra.customer.core.store.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;

/** J21: the details' address opens the store on a full-screen map; tapping its marker shows its name and address. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreOnMapTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started but not kept, since nothing here reads its calls.
        Host.start();
    }

    @Test
    public void showsTheStoreOnAMap() throws Exception {
        Intent onMap;
        try (ActivityController<StoreInfoActivity> details = Robolectric.buildActivity(StoreInfoActivity.class,
                StoreDetailsTest.storeInfo(StoreDetailsTest.TVERSKAYA, "Pizzeria on Tverskaya")).setup()) {
            View root = details.get().getWindow().getDecorView();
            // The address row can be clicked only after the store's data has loaded.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Moscow, Tverskaya 7")));
            details.get().findViewById(R.id.store_infoAddressClickable).performClick();
            onMap = shadowOf(details.get()).getNextStartedActivity();
        }
        // Confirms that the address opens the map activity before building it from the same
        // intent.
        assertEquals(StoreOnMapActivity.class.getName(), onMap.getComponent().getClassName());
        try (ActivityController<StoreOnMapActivity> controller = Robolectric.buildActivity(StoreOnMapActivity.class, onMap).setup()) {
            ViewGroup container = controller.get().findViewById(R.id.mapContainer);
            // Waits until the map view is added and has a width. Before layout its size is 0, and
            // the tap below would land in the corner.
            assertTrue(Host.idleUntil(() -> container.getChildCount() > 0 && container.getChildAt(0).getWidth() > 0));
            View map = container.getChildAt(0);
            // The camera is centred on the store: its marker stands just above the centre.
            Host.tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 20);
            // The marker's info shows the store's name and its address as the map reports it.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(map).containsAll(Arrays.asList("Pizzeria on Tverskaya", "Tverskaya, Moscow,  RU"))));
        }
    }
}
