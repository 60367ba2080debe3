/*
 * Opens MainActivity on the SCAN_QR tab by intent (scannerTab) and taps the QR image so the
 * scanner fragment sets up its camera. It then feeds a QR result straight into the fragment's
 * barcode Detector.Processor, which find digs out through the fragment's fields. Each test then
 * checks what the lookup led to: the menu or main screen started, the values written to
 * Preferences, server call counts, the wrong-QR dialog, and no crash when the screen goes away
 * while a lookup is pending. The last test checks that two taps register only one camera preview
 * callback, and that the release toast shows when the screen closes.
 */
package app.onboarding.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.util.Preferences;
import app.constants.Constants;
import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J22: the SCAN_QR screen, opened as MainActivity opens a tab by intent, resolves a scanned store or tenant code. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class ScanStoreQrTest {
    /**
     * A store the server knows; the tenant id checked in the first test is the one the server
     * holds for this store.
     */
    static final String ARBAT = "5a0c1f3e-0000-4000-8000-000000000102";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is kept so tests can read its call counts and lock it to hold answers back.
        server = Host.start();
    }

    /** Opens the scanner tab, taps its QR image (the camera starts) and hands its detector what the camera read. */
    static MainActivity scan(ActivityController<MainActivity> controller, String code) throws Exception {
        MainActivity activity = controller.get();
        assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof ScannerPageFragment));
        ScannerPageFragment scanner = (ScannerPageFragment) activity.getCurrentFragment();
        // The tap starts the camera and builds the detector's processor, so it must come before
        // the reflective search below.
        activity.findViewById(R.id.image_qr).performClick();
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        // Both displayValue and rawValue carry the code, so the outcome doesn't depend on which
        // field the fragment reads.
        barcode.rawValue = code;
        barcode.format = Barcode.QR_CODE;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        // Searches the fragment's fields up to four references deep for the processor; a null here
        // would fail as a NullPointerException on the first delivery.
        @SuppressWarnings("unchecked")
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) find(scanner, Detector.Processor.class, 4);
        // The camera reads the code on two frames in a row, before the first is handled.
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        // The same detections delivered twice in a row, as the camera does; the tests expect one
        // lookup and one screen change from them.
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        return activity;
    }

    /**
     * EXTRA_SHOW_PROFILE with the scan-QR drawer id makes MainActivity open straight on that tab;
     * setup() runs it through resume.
     */
    static ActivityController<MainActivity> scannerTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(Constants.EXTRA_SHOW_PROFILE, R.id.navDrawer_scan_qr);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void aStoreCodeOpensTheStoresMenu() throws Exception {
        int calls = server.calls("Stores/Get");
        try (ActivityController<MainActivity> controller = scannerTab()) {
            MainActivity activity = scan(controller, "ypos://s/" + ARBAT);
            // peek waits without taking the intent off the queue; the next line takes it.
            assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
            Intent menu = shadowOf(activity).getNextStartedActivity();
            assertEquals(StoreMenuActivity.class.getName(), menu.getComponent().getClassName());
            assertEquals(ARBAT, menu.getStringExtra("extra_store_id"));
            assertEquals(ARBAT, Preferences.getString("qr_store_id", null));
            // The lookup also stores the tenant the server returned for the store.
            assertEquals("7c1d5b2e-0000-4000-8000-000000000001", Preferences.getString("tenant_id", null));
            // The store was fetched from the server, not only from a local cache.
            assertTrue(server.calls("Stores/Get") > calls);
            // The menu opens once.
            assertNull(Host.crashWithin(1000));
            // After a second with no crash, nothing else was started, so the second detection
            // added no second menu.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aTenantCodeWithSeveralStoresGoesBackToTheMainScreen() throws Exception {
        try (ActivityController<MainActivity> controller = scannerTab()) {
            MainActivity activity = scan(controller, "ypos://a/tenant.example");
            assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
            Intent main = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // A tenant code stores its alias and no store id, and goes back to the main screen
            // instead of a menu.
            assertEquals("tenant.example", Preferences.getString("qr_alias", null));
            assertNull(Preferences.getString("qr_store_id", null));
        }
    }

    @Test
    public void aCodeOfNoStoreIsRefused() throws Exception {
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.wrong_qr);
        // A link outside the app's scheme, a store code with an id the server lacks, and an
        // unknown tenant alias; each gets a fresh screen.
        for (String code : new String[] {"https://example.com/menu", "ypos://s/00000000-0000-4000-8000-000000000999", "ypos://a/no-such-tenant"}) {
            try (ActivityController<MainActivity> controller = scannerTab()) {
                MainActivity activity = scan(controller, code);
                assertTrue(code, Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
                assertTrue(code, AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(wrong));
                // Dismissed so the next iteration's isShowing check waits for that screen's own
                // dialog.
                ShadowDialog.getLatestDialog().dismiss();
                // Refused codes start no activity.
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    @Test
    public void aScreenLeftWhileItsCodeIsLookedUpIsLeftAlone() throws Exception {
        for (String code : new String[] {"ypos://s/" + ARBAT, "ypos://a/tenant.example"}) {
            // The server holds its answer until the screen is gone.
            synchronized (server) {
                try (ActivityController<MainActivity> controller = scannerTab()) {
                    scan(controller, code);
                    // Running the main looper sends the lookup while the server's monitor is held;
                    // the controller is closed before the block ends, so the answer can only
                    // arrive once the screen is gone.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // Any crash caused by that late answer shows up within the two seconds after the lock
            // is released.
            assertNull(code, Host.crashWithin(2000));
        }
    }

    @Test
    public void theScannerIsBuiltOnceAndReleasedWithTheScreen() throws Exception {
        try (ActivityController<MainActivity> controller = scannerTab()) {
            MainActivity activity = controller.get();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof ScannerPageFragment));
            activity.findViewById(R.id.image_qr).performClick();
            // A second tap on the QR image must not set up the camera again.
            activity.findViewById(R.id.image_qr).performClick();
            SurfaceView preview = activity.findViewById(R.id.surfaceView);
            // One SurfaceHolder callback on the preview means the camera was set up once, despite
            // the two taps.
            assertEquals(1, shadowOf(preview).getFakeSurfaceHolder().getCallbacks().size());
        }
        // What the detector shows when it is released.
        assertEquals("To prevent memory leaks barcode scanner has been stopped", ShadowToast.getTextOfLatestToast());
    }

    /** The first object of the type reachable through the fields of root, at most depth fields deep. */
    static Object find(Object root, Class<?> type, int depth) throws IllegalAccessException {
        // A null field ends that branch; depth bounds the search, which also stops it from looping
        // on cyclic references. With depth 4, objects up to four fields away from root are
        // checked.
        if (root == null || depth < 0) {
            return null;
        }
        if (type.isInstance(root)) {
            return root;
        }
        // Walks the object's own class, then its superclasses, so inherited private fields are
        // searched too.
        for (Class<?> c = root.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            // Reaching a java. or android. class ends the search for this object, so the fields of
            // framework types and of objects whose own class is one (strings, collections) are
            // never opened. Names starting with androidx. do not match.
            if (c.getName().startsWith("java.") || c.getName().startsWith("android.")) {
                return null;
            }
            for (Field field : c.getDeclaredFields()) {
                // Primitives can't hold the type, and static fields are skipped so the walk stays
                // within this instance's graph.
                if (field.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Needed to read private fields.
                field.setAccessible(true);
                Object found = find(field.get(root), type, depth - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
