/*
 * Signs in through Host, then confirms logout from the drawer and checks every effect. The server
 * forgets the token, the local account is gone, PushTokenRemoveService is started, and
 * MainActivity is restarted with FLAG_ACTIVITY_CLEAR_TASK. A new main screen must then offer the
 * sign-in row again.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.common.services.PushTokenRemoveService;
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

import launcher.Host;
import standin.StandInServer;

/** J12: the drawer's logout row, once confirmed, ends the session here and on the server, drops the push token and restarts the main screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogoutTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void confirmedLogoutEndsTheSessionOnTheServer() throws Exception {
        Host.signIn("+79990001102", "logout-pass-1102");
        String token = PosAccount.getToken();
        // The server knows the token before logout, so the later null lookup shows the session was
        // ended, not that it never existed.
        assertEquals("+79990001102", server.phoneOfToken(token));
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            AuthScreens.clickDrawerRow(main.get(), main.get().getString(R.string.navdrawer_logout));
            // The drawer click must have shown an AlertDialog with the logout_confirm message. Its
            // positive button confirms the logout.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.get().getString(R.string.logout_confirm), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Waited on because the server call finishes after the click returns.
            assertTrue("server session ended", Host.idleUntil(() -> server.phoneOfToken(token) == null));
            assertFalse(PosAccount.isLogged());
            // The service start is looked up on the application's shadow, where it was recorded.
            assertEquals(PushTokenRemoveService.class.getName(), shadowOf(main.get().getApplication()).getNextStartedService().getComponent().getClassName());
            Intent restart = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // The restart must set CLEAR_TASK, so earlier screens are not kept beneath the new
            // main screen.
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
        // clickDrawerRow fails if no sign-in row appears, and that failure is the check here.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The restarted main screen offers sign-in again.
            AuthScreens.clickDrawerRow(main.get(), main.get().getString(R.string.sign_in_button));
        }
    }
}
