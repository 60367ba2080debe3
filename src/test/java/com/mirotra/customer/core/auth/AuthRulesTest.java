/*
 * Checks the refusals the auth screens rely on. Empty or unequal fields must stop before any
 * request is made. A wrong password, a wrong code or an unfinished registration must come back as
 * a server error dialog, with nobody signed in. Each step takes a per-endpoint call count before
 * acting and compares it afterwards, so an unchanged count shows that nothing was sent. The two
 * static helpers read field errors from the current fragment and the text of the latest showing
 * dialog, and other auth tests reuse dialogTexts.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.material.textfield.TextInputLayout;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.register.AuthFragment;
import com.mirotra.customer.core.auth.register.LoginFragment;
import com.mirotra.customer.core.auth.register.RegisterFragment;
import com.mirotra.customer.core.auth.register.ResetPasswordFragment;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** The rules the account jobs rest on: what each screen refuses before calling, and what the server refuses. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthRulesTest {
    /**
     * Shared by every test of the class, which is why assertions compare counts taken before and
     * after an action rather than fixed numbers.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /**
     * Finds the TextInputLayout with this id in the current fragment's view and returns its error
     * text, or null when no error is set. It throws if the fragment has no view or no such layout.
     */
    static String error(AuthActivity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.getCurrentFragment().getView().findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is no longer showing. A wait for
        // non-null therefore only detects a new dialog once the previous one has been dismissed.
        return dialog == null || !dialog.isShowing() ? null : AppLauncher.texts(dialog.getWindow().getDecorView()).toString();
    }

    @Test
    public void emptyPhoneIsRefusedAnUnfinishedAccountGetsItsFormAndThePhoneIsKept() throws Exception {
        try (ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup()) {
            AuthActivity activity = auth.get();
            int lookups = server.calls("Account/GetCustomerInfo");
            // Submitting with no phone must set field_required on the phone layout, keep
            // AuthFragment and leave the lookup count unchanged. This shows the check runs before
            // any call.
            AuthScreens.submit(activity);
            assertEquals(activity.getString(R.string.field_required), error(activity, R.id.phone_input_layout));
            assertTrue(activity.getCurrentFragment() instanceof AuthFragment);
            assertEquals(lookups, server.calls("Account/GetCustomerInfo"));

            // Known to the server, but without the password it requires: the form to finish registration, with what it holds.
            AuthScreens.type(activity, R.id.homephone_edit, "9990001105");
            // The server's answer for this phone picks the next screen. RegisterFragment is
            // expected, filled with the data the server already holds for the account.
            AuthScreens.submit(activity);
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof RegisterFragment));
            assertTrue(AppLauncher.texts(activity.getCurrentFragment().getView()).contains("Egor"));

            // The required password left empty: nothing is sent.
            int registrations = server.calls("Account/Register");
            AuthScreens.submit(activity);
            assertNotNull(error(activity, R.id.password_input_layout));
            assertEquals(registrations, server.calls("Account/Register"));
        }
        // The phone typed last is kept and offered the next time.
        try (ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup()) {
            // A fresh AuthActivity shows the phone in display format. So the phone was stored
            // beyond the closed activity, not just held in it.
            assertTrue(AppLauncher.texts(auth.get().getCurrentFragment().getView()).contains("8 999 000-11-05"));
        }
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndSignsNobodyIn() throws Exception {
        try (ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup()) {
            AuthActivity activity = auth.get();
            AuthScreens.type(activity, R.id.homephone_edit, "9990001106");
            AuthScreens.submit(activity);
            // LoginFragment follows for this phone, meaning the server holds it with a password.
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof LoginFragment));
            AuthScreens.type(activity, R.id.password_edit, "not-the-password");
            AuthScreens.submit(activity);

            assertTrue(Host.idleUntil(() -> dialogTexts() != null));
            assertTrue(dialogTexts().contains("Wrong login or password"));
            // The user is left signed out, and the activity does not finish, so the screen stays
            // open for another try.
            assertFalse(PosAccount.isLogged());
            assertFalse(activity.isFinishing());

            // An account that has no password yet (registration unfinished) can't be signed in to with one.
            ShadowDialog.getLatestDialog().dismiss();
            // Goes through the presenter directly with the unfinished account's phone from the
            // first test. The server refuses it with the same message as a wrong password.
            activity.getPresenter().signInWithPassword("+79990001105", "any-pass");
            assertTrue(Host.idleUntil(() -> dialogTexts() != null));
            assertTrue(dialogTexts().contains("Wrong login or password"));
            assertFalse(PosAccount.isLogged());
        }
    }

    @Test
    public void wrongCodeOrUnequalPasswordsLeaveThePasswordAsItWas() throws Exception {
        try (AuthScreens.ServerLog log = new AuthScreens.ServerLog();
             ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup()) {
            AuthActivity activity = auth.get();
            // ServerLog was opened before this request, so the code the server prints for it is
            // captured.
            activity.getPresenter().requestCode("+79990001106");
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof ResetPasswordFragment));
            String code = log.lastCodeFor("+79990001106");
            // A code certain to differ from the real one: 111111 when the real code is 000000,
            // otherwise 000000.
            String wrong = code.equals("000000") ? "111111" : "000000";

            AuthScreens.type(activity, R.id.confirmation_code, code);
            AuthScreens.type(activity, R.id.password, "rules-new-1106");
            AuthScreens.type(activity, R.id.repeat_password, "rules-other-1106");
            // The real code with unequal passwords: the mismatch is reported by a toast, and
            // ConfirmForgotPassword is never called.
            int confirms = server.calls("Account/ConfirmForgotPassword");
            AuthScreens.submit(activity);
            assertEquals(activity.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());
            assertEquals(confirms, server.calls("Account/ConfirmForgotPassword"));

            // Now the passwords match but the code is wrong, so the request reaches the server,
            // which refuses it.
            AuthScreens.type(activity, R.id.confirmation_code, wrong);
            AuthScreens.type(activity, R.id.repeat_password, "rules-new-1106");
            AuthScreens.submit(activity);
            assertTrue(Host.idleUntil(() -> dialogTexts() != null));
            assertTrue(dialogTexts().contains("The confirmation code is not valid"));
            // The server still holds the account's earlier password, so the refused confirmation
            // changed nothing.
            assertEquals("rules-pass-1106", server.account("+79990001106").get("password").getAsString());
            assertFalse(PosAccount.isLogged());
        }
    }
}
