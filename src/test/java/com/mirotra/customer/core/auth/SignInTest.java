/*
 * Exercises the phone-entry and password screens of the auth activity opened from the main
 * activity's drawer. Each test types a national number and submits. A registered number moves to
 * LoginFragment, which shows the number in formatted international form. One test edits the
 * formatted field directly to check how deleting a separator behaves. The last test signs in with
 * the password, hands the auth result back to the main activity, and checks that the drawer's
 * logout row opens a dialog.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.register.LoginFragment;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J6 and J7: from the drawer's sign-in row, a registered phone leads to the password screen, and its password signs in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void registeredPhoneLeadsToThePasswordScreen() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AuthActivity> auth = AuthScreens.openAuthFromDrawer(main.get())) {
            AuthActivity activity = auth.get();
            // Typed without the +7 country prefix. The password screen shows it as +7 999
            // 000-11-01.
            AuthScreens.type(activity, R.id.homephone_edit, "9990001101");
            AuthScreens.submit(activity);

            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof LoginFragment));
            // The password screen keeps the phone the user typed, in national form.
            assertTrue(AppLauncher.texts(activity.getCurrentFragment().getView()).contains("+7 999 000-11-01"));
            // Reaching the password screen alone does not sign in.
            assertFalse(PosAccount.isLogged());
        }
    }

    @Test
    public void backspaceOnASeparatorOfThePhoneDeletesTheDigitBeforeIt() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AuthActivity> auth = AuthScreens.openAuthFromDrawer(main.get())) {
            AuthActivity activity = auth.get();
            AuthScreens.type(activity, R.id.homephone_edit, "9990001201");
            EditText phone = activity.findViewById(R.id.homephone_edit);
            // The field groups digits as it fills: three, a space, three, a dash, two, a dash,
            // two.
            assertEquals("999 000-12-01", phone.getText().toString());
            // Backspace with the cursor after the dash, as the keyboard sends it, takes the mistyped 2 before it.
            phone.setSelection(11);
            // Deletes index 10, the dash after "999 000-12". The digit check below shows the field
            // also drops the 2 at index 9, leaving 999000101.
            phone.getText().delete(10, 11);
            assertEquals("999000101", phone.getText().toString().replaceAll("\\D", ""));
            // Types 1 at the cursor the field left behind. The result is read as 9990001101, as
            // the assertion after submit confirms.
            phone.getText().insert(phone.getSelectionStart(), "1");
            AuthScreens.submit(activity);

            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof LoginFragment));
            assertTrue(AppLauncher.texts(activity.getCurrentFragment().getView()).contains("+7 999 000-11-01"));
        }
    }

    @Test
    public void passwordSignsInAndTheDrawerOffersLogout() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AuthActivity> auth = AuthScreens.openAuthFromDrawer(main.get())) {
            AuthActivity activity = auth.get();
            AuthScreens.type(activity, R.id.homephone_edit, "9990001101");
            AuthScreens.submit(activity);
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof LoginFragment));
            // The password field is on LoginFragment, so typing waits until that screen is
            // current.
            AuthScreens.type(activity, R.id.password_edit, "login-pass-1101");
            AuthScreens.submit(activity);

            assertTrue("signed in", Host.idleUntil(activity::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The stored account is named by the international number, not the typed national one.
            assertEquals("+79990001101", PosAccount.getAccount(activity).name);
            assertEquals("+79990001101", server.phoneOfToken(PosAccount.getToken()));

            // Robolectric does not route the finished auth activity's result back by itself.
            // receiveResult hands it to the main activity with the original request intent before
            // the drawer is checked.
            shadowOf(main.get()).receiveResult(auth.getIntent(), Activity.RESULT_OK, null);
            // The row is found by its visible label, the navdrawer_logout string.
            AuthScreens.clickDrawerRow(main.get(), main.get().getString(R.string.navdrawer_logout));
            // Only a showing dialog is checked, not what it offers.
            assertTrue("the drawer offers logout", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
