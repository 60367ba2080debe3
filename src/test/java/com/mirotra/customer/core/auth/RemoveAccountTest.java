package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.main.activities.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.common.util.DialogFactory;
import launcher.Host;
import standin.StandInServer;

/**
 * J13: the delete-account dialog, once confirmed, removes the account on the server, logs out and
 * restarts the main screen. (The profile's delete row opens this dialog.)
 */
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
            DialogFactory.showDeleteAccountDialog(main.get().getSupportFragmentManager());
            Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertTrue("removed on the server", Host.idleUntil(() -> server.account("+79990001104") == null));
            assertNull(server.phoneOfToken(token));
            assertTrue(Host.idleUntil(() -> !PosAccount.isLogged()));
            Intent restart = shadowOf(main.get().getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        }
    }
}
