/*
 * With the server's "storeQrMode" setting on, MainActivity opens on RefrigeratorQrFragment, and
 * these tests drive its scanner. scan registers a back camera, grants the camera permission, taps
 * the QR image, waits for the scanner dialog, and calls the ZXingScannerView's registered result
 * handler with a decoded result, so no camera frame is ever decoded. The tests check four
 * outcomes. A valid refrigerator code opens the store's menu and records the opener on the server,
 * while a guest is sent to AuthActivity. Malformed, truncated and unknown codes show error dialogs
 * without calling Vending/OpenRefrigerator, even when the screen is destroyed mid-lookup. A denied
 * permission shows an error without a scanner.
 */
package app.onboarding.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.common.util.AppSettings;
import launcher.Host;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import standin.StandInServer;

/** J65: in QR mode the app starts on the refrigerator scanner; its QR opens the door and then the store's menu. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VendingTest {
    /**
     * A store code followed by "/vd/r/" and a device id; the first test expects the store id in
     * the menu intent and looks up the device id on the server.
     */
    static final String FRIDGE_QR = "ypos://s/5a0c1f3e-0000-4000-8000-000000000101/vd/r/7d3e9a10-0000-4000-8000-000000001701";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
        // Switched on before any activity is built; each test waits for AppSettings to reflect it.
        server.customerAppSettings().addProperty("storeQrMode", true);
    }

    @AfterClass
    public static void restoreSettings() {
        // Set back to false so later test classes start on the usual main screen.
        server.customerAppSettings().add("storeQrMode", new JsonPrimitive(false));
    }

    @Test
    public void scannedFridgeOpensAndLeadsToItsMenu() throws Exception {
        assertTrue(Host.idleUntil(AppSettings::getStoreQrMode));
        // Opening a refrigerator needs a signed-in customer; a guest is sent to sign in, as the
        // next test shows.
        Host.signIn("+79990001701", "content-pass-17");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof RefrigeratorQrFragment));
            scan(activity, FRIDGE_QR);
            assertTrue("menu opened", Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
            Intent menu = shadowOf(activity).getNextStartedActivity();
            assertEquals(StoreMenuActivity.class.getName(), menu.getComponent().getClassName());
            assertEquals("5a0c1f3e-0000-4000-8000-000000000101", menu.getStringExtra("extra_store_id"));
        }
        // Read after the activity is closed: the device's record names the signed-in customer as
        // its opener.
        JsonObject fridge = server.vendingDevice("7d3e9a10-0000-4000-8000-000000001701");
        assertEquals("c-1701", fridge.get("openedBy").getAsString());
    }

    @Test
    public void wrongCodesAreRefusedAndGuestsSentToSignIn() throws Exception {
        assertTrue(Host.idleUntil(AppSettings::getStoreQrMode));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof RefrigeratorQrFragment));
            // With no sign-in, the first start is AuthActivity, before any code is scanned.
            Intent auth = shadowOf(activity).getNextStartedActivity();
            assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        }
        Host.signIn("+79990001701", "content-pass-17");
        // Baseline for the final check: no scan in this test may reach the open-refrigerator call.
        int opened = server.calls("Vending/OpenRefrigerator");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof RefrigeratorQrFragment));
            // A code that is not a refrigerator's.
            scan(activity, "ypos://s/5a0c1f3e");
            // The store id is cut short, so the code is refused with the general wrong-QR message.
            assertTrue(Host.idleUntil(() -> shown(activity.getString(R.string.wrong_qr))));
            // A refrigerator code cut short behind a label's text.
            ShadowDialog.getLatestDialog().dismiss();
            // FRIDGE_QR is 87 characters; the first 70 keep the store part and only 19 of the
            // device id's 36 characters, behind a text prefix.
            scan(activity, "Refrigerator 1701: " + FRIDGE_QR.substring(0, 70));
            assertTrue(Host.idleUntil(() -> shown(activity.getString(R.string.wrong_qr))));
            // A refrigerator code the server doesn't know.
            ShadowDialog.getLatestDialog().dismiss();
            // Both ids well-formed but unknown to the server, which gives the vending-specific
            // message rather than the general one.
            scan(activity, FRIDGE_QR.replace("5a0c1f3e-0000-4000-8000-000000000101", "5a0c1f3e-0000-4000-8000-000000000999")
                    .replace("7d3e9a10-0000-4000-8000-000000001701", "7d3e9a10-0000-4000-8000-000000009999"));
            assertTrue(Host.idleUntil(() -> shown(activity.getString(R.string.wrong_qr_vending_device))));
            // An unknown device starts no menu.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
        // Left before the server answers that code (it holds its answer meanwhile), the screen is left alone.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof RefrigeratorQrFragment));
            // Holding the server's monitor keeps its answer back until after the activity is
            // destroyed inside the block.
            synchronized (server) {
                scan(activity, FRIDGE_QR.replace("7d3e9a10-0000-4000-8000-000000001701", "7d3e9a10-0000-4000-8000-000000009999"));
                controller.pause().stop().destroy();
            }
            // Any crash from the late answer shows up within the two seconds after the lock is
            // released.
            assertNull(Host.crashWithin(2000));
        }
        // Unchanged count: none of the refused, unknown or abandoned codes reached the
        // open-refrigerator call.
        assertEquals(opened, server.calls("Vending/OpenRefrigerator"));
    }

    @Test
    public void deniedCameraShowsErrorAndNoScanner() throws Exception {
        assertTrue(Host.idleUntil(AppSettings::getStoreQrMode));
        Host.signIn("+79990001701", "content-pass-17");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof RefrigeratorQrFragment));
            // A camera is present, so the only thing stopping the scanner is the denied
            // permission.
            backCamera();
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            activity.findViewById(R.id.image_qr).performClick();
            // The user said no to the camera: an error shows, and no scanner is opened over it.
            assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            // The dialog that shows holds no ZXingScannerView, so no scanner was opened behind or
            // inside it.
            assertEquals(null, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ZXingScannerView.class));
        }
    }

    /**
     * Requires a dialog that is still showing, so a dismissed dialog with the same text doesn't
     * count.
     */
    static boolean shown(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
    }

    /** Taps the QR picture, as a user would, and hands the scanner what the back camera reads. */
    static void scan(MainActivity activity, String code) throws Exception {
        // Registered before the tap so a back camera exists when the scanner opens.
        backCamera();
        // Granted so the tap opens the scanner dialog instead of the permission error.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.image_qr).performClick();
        assertTrue("scanner shown", Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ZXingScannerView camera = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ZXingScannerView.class);
        // ReflectionHelpers reads the view's private mResultHandler, the handler the app
        // registered for scan results.
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(camera, "mResultHandler");
        // The code goes in as the text of a QR result with no raw bytes or points, as if the
        // decoder had read it.
        handler.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /** The phone has a back camera. */
    static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera id 0, facing back.
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Depth-first over the view tree, parent before children; returns the first view of the type,
     * already cast, or null. It walks child views, not object fields.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
