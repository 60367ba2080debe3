/*
 * Opens the store info screen for one store and waits for its details to load, then checks the
 * texts, the phone button and the photo viewer. The phone button must start a dial intent with the
 * raw number. The photo check places a bitmap in the backdrop, taps the toolbar and expects the
 * shared viewer to open; the viewer is closed again before the test ends.
 */
package com.mirotra.customer.core.store.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.mirotra.customer.core.common.views.PhotoViewer;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;

/** J19: a store's details as ActivityLauncher.openStoreInfo opens them: info, opening hours, the call button. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class StoreDetailsTest {
    static final String TVERSKAYA = "5a0c1f3e-0000-4000-8000-000000000101";

    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    /**
     * Builds the intent that StoreInfoActivity reads, with the store's id and name and the
     * back_pressed_dont_blocked flag set to false.
     */
    static Intent storeInfo(String storeId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class);
        intent.putExtra("extra_store_id", storeId);
        intent.putExtra("extra_store_name", name);
        intent.putExtra("back_pressed_dont_blocked", false);
        return intent;
    }

    @Test
    public void showsTheStoreAndCallsIt() throws Exception {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+74950000101"));
        // Registers a handler for this exact dial intent, so any check for an app that can dial
        // finds one under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, new ResolveInfo());
        try (ActivityController<StoreInfoActivity> controller = Robolectric.buildActivity(StoreInfoActivity.class, storeInfo(TVERSKAYA, "Pizzeria on Tverskaya")).setup()) {
            StoreInfoActivity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            // Waits for the formatted phone number, then reads every text on the screen at once.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("+7 495 000-01-01")));
            List<String> texts = AppLauncher.texts(root);
            assertTrue(texts.containsAll(Arrays.asList("Pizzeria on Tverskaya", "Moscow, Tverskaya 7", "tverskaya@pizzeria.example",
                    "Wood-fired pizza in the city centre", "Sunday", "08:00 AM - 11:00 PM", "No promotions yet")));

            activity.findViewById(R.id.store_infoPhoneClickable).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, started.getAction());
            // The number is shown formatted but dialled in its raw "tel:" form.
            assertEquals("tel:+74950000101", started.getDataString());

            // A tap on the store's picture opens it full screen. The stand-in serves no pictures: the
            // test puts one in the backdrop as the image loader would.
            ImageView backdrop = activity.findViewById(R.id.main_backdrop);
            // A 360 by 234 bitmap gives the backdrop an image for the viewer to open.
            backdrop.setImageBitmap(Bitmap.createBitmap(360, 234, Bitmap.Config.ARGB_8888));
            activity.findViewById(R.id.main_toolbar).performClick();
            assertTrue(Host.idleUntil(() -> PhotoViewer.getInstance().isVisible()));
            // Closes the shared viewer instance before the activity is torn down.
            PhotoViewer.getInstance().closePhoto(false, true);
        }
    }
}
