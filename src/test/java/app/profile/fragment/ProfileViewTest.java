/*
 * Checks the profile tab against the server that Host.start runs. One customer signs in and their
 * card shows. They log out, a second customer signs in, and the tab must show the second account's
 * card, points, name, birthday and contact rows in screen order, matching what the server holds
 * for that account. The QR image must also decode to a link holding the card number. A second test
 * calls the profile model's load before anything subscribes and checks that the early Single still
 * delivers afterwards. openTab drives the navigation drawer the way a tap would and waits until
 * the chosen fragment is current.
 */
package app.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.model.NavDrawerItem;
import launcher.AppLauncher;
import launcher.Host;
import profile.model.ProfileModel;
import rx.Single;

/** J50, J56: the PROFILE tab shows the signed-in customer's card, points, name, birthday and contacts from the server; J12: not the card of the account logged out before. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileViewTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server every test in this class talks to, before any activity is built.
        Host.start();
    }

    @Test
    public void profileTabShowsTheCustomersProfile() throws Exception {
        Host.signIn("+79990001602", "profile-pass-2");
        // This first activity only has to show the first account's card text, and it is closed
        // before logout so the second activity is built from scratch.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            openTab(controller.get(), NavDrawerItem.PROFILE);
            View content = controller.get().findViewById(R.id.container);
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(content).contains("Card 2000016002")));
        }
        // Logging out between the two sign-ins sets up the J12 check: the second activity must
        // show the second account's card, not this one's.
        PosAccount.logout();
        Host.signIn("+79990001601", "profile-pass-1");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            openTab(activity, NavDrawerItem.PROFILE);
            View content = activity.findViewById(R.id.container);
            // Waits for the points row because the assertions below read the whole text list at
            // once and need it filled.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(content).contains("250 points")));
            List<String> texts = AppLauncher.texts(content);
            // Reads the server's record for the account, so the screen is checked against the card
            // number and points the server holds and not only against literals.
            JsonObject held = Host.start().account("c-1601");
            // Compares the first nine texts in screen order, where each value comes before its
            // label (the birthday value before "Birthday"); texts after the ninth are not checked.
            assertEquals(Arrays.asList("Card 2000016001", "250 points", "Irina Sokolova", "Name", "May 17", "Birthday",
                    "irina@profile.example", "+7 999 000-16-01", "Login"), texts.subList(0, 9));
            assertEquals("2000016001", held.get("cardNo").getAsString());
            assertEquals(250, held.get("points").getAsInt());

            // J56: the card the cashier scans is the QR code of the card number.
            Bitmap qr = (Bitmap) ((BitmapDrawable) ((ImageView) content.findViewById(R.id.profile_barcode)).getDrawable()).getBitmap();
            // getPixels fills one ARGB int per pixel, row by row with the width as stride, which
            // is the layout RGBLuminanceSource takes.
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            // HybridBinarizer turns luminance into black and white for QRCodeReader; if no code is
            // found decode throws and the test fails.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
            assertEquals("ypos://c/2000016001", new QRCodeReader().decode(image).getText());
        }
    }

    /** The profile screen subscribes on a worker thread, so the profile can arrive before its caller subscribes: it is kept for it. */
    @Test
    public void aProfileThatArrivesBeforeItsCallerSubscribesIsKept() throws Exception {
        Host.signIn("+79990001603", "profile-pass-3");
        // Takes the profile model from the application component, so no screen is involved.
        ProfileModel model = Application.getComponent().getProfileModel();
        // loadProfile is called first but not subscribed; its Single is held until another
        // subscriber has already received the profile.
        Single<Profile> early = model.loadProfile();
        Profile[] shown = new Profile[1];
        // getProfile(false) is subscribed first and must receive a profile; the one-element array
        // lets the lambda store it.
        model.getProfile(false).subscribe(profile -> shown[0] = profile);
        assertTrue(Host.idleUntil(() -> shown[0] != null));

        Object[] late = new Object[1];
        // Subscribing only now, after the profile has arrived, is the case under test; an error is
        // stored too so the wait ends and the assertion below shows it.
        early.subscribe(profile -> late[0] = profile, error -> late[0] = error);
        assertTrue(Host.idleUntil(() -> late[0] != null));
        // If an error arrived it is compared with the expected id, so the failure message shows
        // the error itself.
        assertEquals("c-1603", late[0] instanceof Profile ? ((Profile) late[0]).customerId : late[0]);
    }

    /**
     * Opens the drawer, waits for the row whose text is the item's label, clicks it, and waits
     * until the current fragment's tag equals the item's tag; each wait fails through an assertion
     * rather than hanging.
     */
    static void openTab(MainActivity activity, NavDrawerItem item) throws Exception {
        RecyclerView drawer = activity.findViewById(R.id.navDrawer_list);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so its rows are there without advancing the
        // clock.
        drawerLayout.openDrawer(GravityCompat.START, false);
        String label = item.getLabelText(activity);
        assertTrue("tab " + label, Host.idleUntil(() -> Host.row(drawer, label) != null));
        Host.row(drawer, label).performClick();
        assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() != null && item.tag.equals(activity.getCurrentFragment().getTag())));
    }
}
