/*
 * Runs Facebook sign-in end to end. First, a result carrying a token the server refuses must show
 * the server's error and leave the screen usable. Then a real pass through FacebookActivity for an
 * identity with no account leads to the phone form. Submitting a phone attaches the external login
 * to the new account and signs in. After logout, the same identity must go straight in.
 * signInWithFacebook completes the result round trip by hand, because Robolectric only records
 * started activities.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.FacebookActivity;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.register.PhoneEnterFormFragment;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.order.fragment.VerifyContactFragment;
import launcher.Host;
import standin.StandInServer;

/** J9: Facebook sign-in with no account yet asks for a phone, attaches the Facebook login to it and signs in; a token the server refuses shows its error. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FacebookLoginTest {
    /**
     * Shared by the class and read through phoneOfToken and account.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /** Taps the auth screen's Facebook button and continues as the test identity on the sign-in screen. */
    static void signInWithFacebook(AuthActivity activity) {
        activity.findViewById(R.id.auth_facebook).performClick();
        // The Facebook button must have started an activity for result. Its intent is reused to
        // build FacebookActivity, so that activity sees the same request.
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        try (ActivityController<FacebookActivity> signIn = Robolectric.buildActivity(FacebookActivity.class, facebook.intent).setup()) {
            // Presses the view with the platform's button1 id. The activity's result code and
            // intent are read afterwards.
            signIn.get().findViewById(android.R.id.button1).performClick();
            Intent result = shadowOf(signIn.get()).getResultIntent();
            // Delivers that result to the auth screen with the original request intent, so it
            // matches the pending request.
            shadowOf(activity).receiveResult(facebook.intent, shadowOf(signIn.get()).getResultCode(), result);
        }
    }

    @Test
    public void facebookLoginAttachesAPhoneAndSignsIn() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AuthActivity> auth = AuthScreens.openAuthFromDrawer(main.get())) {
            AuthActivity activity = auth.get();
            // A token the server refuses: its error shows and the screen is usable again.
            activity.findViewById(R.id.auth_facebook).performClick();
            // FacebookActivity is skipped here: a hand-built RESULT_OK carrying the test user id
            // and a refused token is delivered to the pending request.
            Intent refused = new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, FacebookActivity.TEST_USER_ID)
                    .putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "expired-facebook-token");
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, refused);
            assertTrue("the server's error", Host.idleUntil(() -> AuthRulesTest.dialogTexts() != null));
            assertTrue(AuthRulesTest.dialogTexts().contains("The external token is not valid"));
            // content_ui is visible again, so the screen returned to its usable state after the
            // error.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.content_ui).getVisibility());
            assertFalse(PosAccount.isLogged());
            // Dismissed so that later dialog waits do not see this one.
            ShadowDialog.getLatestDialog().dismiss();

            signInWithFacebook(activity);
            assertTrue("asked for a phone", Host.idleUntil(() -> activity.getCurrentFragment() instanceof PhoneEnterFormFragment));
            AuthScreens.type(activity, R.id.homephone_edit, "9990001191");
            AuthScreens.submit(activity);

            assertTrue("signed in", Host.idleUntil(PosAccount::isLogged));
            // The token now held belongs to the phone just typed, and the account's externalLogins
            // list holds a single entry ending in the test user id.
            assertEquals("+79990001191", server.phoneOfToken(PosAccount.getToken()));
            assertEquals("[\"1:" + FacebookActivity.TEST_USER_ID + "\"]", server.account("+79990001191").get("externalLogins").toString());
            // Signing in is followed by the contact confirmation fragment.
            assertTrue(Host.idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VerifyContactFragment)));
        }

        // Once attached, the next Facebook sign-in goes straight in.
        PosAccount.logout();
        try (ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup()) {
            signInWithFacebook(auth.get());
            // No phone form this time: the activity finishes with RESULT_OK, and its token maps to
            // the same phone.
            assertTrue("signed in", Host.idleUntil(auth.get()::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
            assertEquals("+79990001191", server.phoneOfToken(PosAccount.getToken()));
        }
    }
}
