/*
 * Checks the avatar flow from the profile's edit button to the server: the photo-source dialog, a
 * camera capture faked by writing a JPEG through the app's output Uri, the crop screen, and the
 * save that uploads a square image. Robolectric launches neither the camera nor the cropper. Each
 * started intent is therefore fetched with startedFor, checked against its request code, and
 * answered by hand in the order the edit screen expects: capture first, then crop. The final
 * checks decode the image bytes the server stored and measure them.
 */
package app.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.profile.activities.EditProfileActivity;
import com.yalantis.ucrop.UCropActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import app.constants.Constants;
import app.model.NavDrawerItem;
import launcher.Host;

/** J52: a new avatar from the camera, cropped square, uploaded with the profile. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AvatarTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void takesAPhotoCropsItAndUploadsIt() throws Exception {
        // The host's camera setup below must be in place before the edit screen asks to take a
        // photo.
        Host.signIn("+79990001608", "profile-pass-8");
        // The host has a camera app and the user allows the camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "host.camera.Capture";
        // Without an activity that resolves ACTION_IMAGE_CAPTURE the capture intent would have no
        // handler; registering one and granting the camera permission lets the Take photo choice
        // start a capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            ProfileViewTest.openTab(main, NavDrawerItem.PROFILE);
            assertTrue(Host.idleUntil(() -> Host.row(main.findViewById(R.id.container), "Lev Morozov") != null));
            main.findViewById(R.id.edit).performClick();
            // The edit screen is started for a result with this request code, which startedFor
            // checks before returning the intent.
            Intent edit = startedFor(main, Constants.ID_SLOT_1404);

            try (ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class, edit).setup()) {
                EditProfileActivity activity = screen.get();
                activity.findViewById(R.id.profile_avatarHolder).performClick();
                ContactsTest.choose("Take photo");

                Intent capture = startedFor(activity, Constants.ID_SLOT_1400);
                // A 300 by 200 source is not square, so the 200 by 200 upload checked below shows
                // the crop made it square at its shorter side.
                Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
                photo.eraseColor(Color.RED);
                // The camera app writes the photo through the Uri the app shared with it.
                try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // The result carries no data intent, because the app reads the photo back from the
                // Uri it supplied.
                shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

                Intent crop = startedFor(activity, Constants.ID_SLOT_1402);
                // The cropper is only created, not fully set up, and the result code and intent it
                // holds at that point are forwarded as they are.
                try (ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop).create()) {
                    shadowOf(activity).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
                }
                activity.findViewById(R.id.profile_save).performClick();
                assertTrue(Host.idleUntil(activity::isFinishing));
            }
        }
        // After the screen closes, the server account must reference an image, and its stored
        // bytes are fetched and decoded to check the size.
        JsonObject image = Host.start().account("c-1608").getAsJsonObject("image");
        assertNotNull(image);
        byte[] held = Host.start().image(image.get("imageId").getAsString());
        Bitmap avatar = BitmapFactory.decodeByteArray(held, 0, held.length);
        assertEquals(200, avatar.getWidth());
        assertEquals(200, avatar.getHeight());
    }

    /**
     * Polls until the activity has started something for a result. The first intent found is kept
     * in a one-element array, because a lambda cannot assign a local variable, and the
     * short-circuit stops later polls from consuming another intent. Fails if nothing was started
     * or if the request code differs.
     */
    static Intent startedFor(Activity activity, int requestCode) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Host.idleUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult started = next[0];
        assertNotNull("nothing started for " + requestCode, started);
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }
}
