/*
 * Walks a new customer from the drawer's sign-in row through registration. A phone the server does
 * not know leads to RegisterFragment, filled with that phone. Submitting the form creates the
 * account with the typed fields and signs in. The confirmation dialog then takes the code the
 * server printed. The test ends when the auth activity finishes with RESULT_OK and the server
 * marks the phone contact as confirmed.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.register.RegisterFragment;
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

import app.order.fragment.VerifyContactFragment;
import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J8: a new phone gets the server's registration form; registering creates the account, signs in, and the phone is confirmed with the code sent to it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterTest {
    /**
     * Shared by the class and queried with account and phoneOfToken.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void newPhoneRegistersSignsInAndConfirmsItsPhone() throws Exception {
        // The log is the first resource, so it captures output before any request is made, and it
        // is closed last, restoring System.out after both activities close.
        try (AuthScreens.ServerLog log = new AuthScreens.ServerLog();
             ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AuthActivity> auth = AuthScreens.openAuthFromDrawer(main.get())) {
            AuthActivity activity = auth.get();
            AuthScreens.type(activity, R.id.homephone_edit, "9990001181");
            AuthScreens.submit(activity);
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof RegisterFragment));
            // The form comes with the phone the user typed.
            assertTrue(AppLauncher.texts(activity.getCurrentFragment().getView()).contains("8 999 000-11-81"));

            AuthScreens.type(activity, R.id.firstName_edit, "Irina");
            AuthScreens.type(activity, R.id.lastName_edit, "Volkova");
            AuthScreens.type(activity, R.id.email_edit, "volkova.1181@customer.example");
            AuthScreens.type(activity, R.id.password_edit, "new-pass-1181");
            AuthScreens.submit(activity);

            // Every field sent must be stored exactly as typed, and the signed-in token must
            // belong to the new phone.
            assertTrue("signed in", Host.idleUntil(PosAccount::isLogged));
            JsonObject account = server.account("+79990001181");
            assertNotNull(account);
            assertEquals("Irina", account.get("firstName").getAsString());
            assertEquals("Volkova", account.get("lastName").getAsString());
            assertEquals("volkova.1181@customer.example", account.get("email").getAsString());
            assertEquals("new-pass-1181", account.get("password").getAsString());
            assertEquals("+79990001181", server.phoneOfToken(PosAccount.getToken()));
            // Signing in brings up the confirmation fragment; its dialog is then taken as the
            // latest dialog.
            assertTrue("asked to confirm the contact", Host.idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VerifyContactFragment)));

            // J31's dialog: after its cooldown the user asks for a code, reads it in the message and types it.
            Dialog verify = ShadowDialog.getLatestDialog();
            Button request = verify.findViewById(R.id.confirm_requestPINButton);
            // Allows up to 20 s of real time for the cooldown, until the request button is both
            // shown and enabled.
            assertTrue(AuthScreens.idleUntil(() -> request.isShown() && request.isEnabled(), 20));
            request.performClick();
            // The code appears in the log only once the server handles the request, so it is
            // awaited before being typed.
            assertTrue(Host.idleUntil(() -> log.lastCodeFor("+79990001181") != null));
            ((EditText) verify.findViewById(R.id.confirm_confirmation)).setText(log.lastCodeFor("+79990001181"));
            verify.findViewById(R.id.verify_button).performClick();

            // A successful verification finishes the auth activity with RESULT_OK.
            assertTrue("confirmed", Host.idleUntil(activity::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The account's first contact is expected to be the phone, and it must now be
            // confirmed.
            JsonObject phone = server.account("+79990001181").getAsJsonArray("contacts").get(0).getAsJsonObject();
            assertEquals("+79990001181", phone.get("contactValue").getAsString());
            assertTrue(phone.get("isConfirmed").getAsBoolean());
        }
    }
}
