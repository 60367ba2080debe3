/*
 * Signs an account in, opens the profile tab, clicks the remove_account row and confirms the
 * dialog. It then checks that the server no longer has the account or its token, that the app is
 * signed out, and that MainActivity is started again.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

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

import app.model.NavDrawerItem;
import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J13: the profile's delete row, once confirmed, removes the account on the server, logs out and restarts the main screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RemoveAccountTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void confirmedRemovalDeletesTheAccountAndLogsOut() throws Exception {
        Host.signIn("+79990001104", "remove-pass-1104");
        String token = PosAccount.getToken();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            Host.openTab(main.get(), NavDrawerItem.PROFILE);
            ViewGroup rows = main.get().findViewById(R.id.container);
            String delete = main.get().getString(R.string.remove_account);
            // The profile rows appear after the tab opens, so the delete row is awaited before it
            // is clicked.
            assertTrue(Host.idleUntil(() -> Host.row(rows, delete) != null));
            Host.row(rows, delete).performClick();
            // Waits for a showing dialog, since it may appear after the click returns. The
            // positive button confirms the removal.
            assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The account and its token both disappear on the server. The local sign-out is
            // awaited separately, as it may come later.
            assertTrue("removed on the server", Host.idleUntil(() -> server.account("+79990001104") == null));
            assertNull(server.phoneOfToken(token));
            assertTrue(Host.idleUntil(() -> !PosAccount.isLogged()));
            // The restart is looked up among the activities the application started, not the ones
            // the activity started.
            Intent restart = shadowOf(main.get().getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        }
    }
}
