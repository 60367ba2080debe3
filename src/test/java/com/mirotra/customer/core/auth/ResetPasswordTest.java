/*
 * Drives the password reset through the real screens against a server that Host.start brings up
 * once for the class. Both tests open the auth activity from the main activity's drawer and use
 * askForACode to reach the reset screen, which reads back the code the server logged as sent to
 * the phone. They then type that code and a new password twice, and submit. Success means the auth
 * activity finishes and the server now stores the new password for the account. The
 * try-with-resources blocks close the log and both activity controllers in reverse order when each
 * test ends.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.register.ForgetPasswordFragment;
import com.mirotra.customer.core.auth.register.LoginFragment;
import com.mirotra.customer.core.auth.register.ResetPasswordFragment;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;
import standin.StandInServer;

/** J10: "forgot password" sends a code to the phone; the code and a new password reset it and sign in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResetPasswordTest {
    /**
     * Shared by both tests and set once in startServer. The assertions use it to read accounts and
     * to map tokens back to phones.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Host.start returns the handle used later to read the account's stored password and the
        // owner of a token.
        server = Host.start();
    }

    @Test
    public void codeFromTheMessageResetsThePasswordAndSignsIn() throws Exception {
        // The log is the first resource, so it is in place before any request that sends a code.
        // It is also closed last.
        try (AuthScreens.ServerLog log = new AuthScreens.ServerLog();
             ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AuthActivity> auth = AuthScreens.openAuthFromDrawer(main.get())) {
            AuthActivity activity = auth.get();
            // Leaves the activity on ResetPasswordFragment with the code the server sent for
            // +79990001103.
            String code = askForACode(activity, log);
            AuthScreens.type(activity, R.id.confirmation_code, code);
            // The password and its repeat are identical, so the submit is not stopped by a
            // mismatch.
            AuthScreens.type(activity, R.id.password, "reset-pass-1103");
            AuthScreens.type(activity, R.id.repeat_password, "reset-pass-1103");
            AuthScreens.submit(activity);

            // idleUntil returns false if the activity never finishes. The finishing activity is
            // the sign that the reset also signed the user in.
            assertTrue("signed in", Host.idleUntil(activity::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The account is keyed by the international form: the national "9990001103" typed in
            // askForACode with +7 in front.
            assertEquals("reset-pass-1103", server.account("+79990001103").get("password").getAsString());
            // phoneOfToken maps the token PosAccount now holds back to its owner, which shows the
            // new session belongs to this account.
            assertEquals("+79990001103", server.phoneOfToken(PosAccount.getToken()));
        }
    }

    // A code asked for earlier, entered through "already have a code" after typing the number without +7.
    @Test
    public void alreadyHaveCodeLinkTakesTheNumberTypedWithoutTheCountryPrefix() throws Exception {
        try (AuthScreens.ServerLog log = new AuthScreens.ServerLog();
             ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AuthActivity> auth = AuthScreens.openAuthFromDrawer(main.get())) {
            AuthActivity activity = auth.get();
            String code = askForACode(activity, log);
            // Leaving the reset screen shows the code entry can be reached again later. The
            // assertion below shows back lands on the password screen.
            activity.onBackPressed();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof LoginFragment));
            activity.findViewById(R.id.forgetPassword_text).performClick();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof ForgetPasswordFragment));
            // Typed again without +7. The link has to reach the reset screen with the number in
            // its international form, because the server stores the account under +79990001103.
            AuthScreens.type(activity, R.id.homephone_edit, "9990001103");
            // Opens the reset screen through the link instead of the forgot-password screen's
            // submit.
            activity.findViewById(R.id.auth_alreadyHaveResetCode).performClick();
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof ResetPasswordFragment));
            // This is the code asked for in askForACode, not a new one.
            AuthScreens.type(activity, R.id.confirmation_code, code);
            AuthScreens.type(activity, R.id.password, "code-link-1103");
            AuthScreens.type(activity, R.id.repeat_password, "code-link-1103");
            AuthScreens.submit(activity);

            assertTrue("signed in", Host.idleUntil(activity::isFinishing));
            // Only the stored password is checked here. The token and result code are covered by
            // the first test.
            assertEquals("code-link-1103", server.account("+79990001103").get("password").getAsString());
        }
    }

    /** Types the account's number, asks for a reset code from the forgot-password screen and returns the code sent. */
    private static String askForACode(AuthActivity activity, AuthScreens.ServerLog log) throws Exception {
        // The field takes the national number. The app adds +7, as the server lookup at the end of
        // this method shows.
        AuthScreens.type(activity, R.id.homephone_edit, "9990001103");
        // A registered number leads to LoginFragment, the password screen, which holds the
        // forgot-password link.
        AuthScreens.submit(activity);
        assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof LoginFragment));
        activity.findViewById(R.id.forgetPassword_text).performClick();
        assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof ForgetPasswordFragment));
        // Nothing is typed here. The submit asks for a code for the number carried over from the
        // first screen.
        AuthScreens.submit(activity);
        assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof ResetPasswordFragment));
        // Reads the last code the log saw for the international number. A null means none was
        // sent, which the next assertion reports.
        String code = log.lastCodeFor("+79990001103");
        assertNotNull("code sent", code);
        return code;
    }
}
