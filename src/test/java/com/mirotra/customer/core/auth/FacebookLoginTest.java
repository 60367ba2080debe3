package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

import app.order.fragment.VerifyContactFragment;
import launcher.Host;
import standin.StandInServer;

/** J9: Facebook sign-in with no account yet asks for a phone, attaches the Facebook login to it and signs in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FacebookLoginTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /** Taps the auth screen's Facebook button and continues as the test identity on the sign-in screen. */
    static void signInWithFacebook(AuthActivity activity) {
        activity.findViewById(R.id.auth_facebook).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        try (ActivityController<FacebookActivity> signIn = Robolectric.buildActivity(FacebookActivity.class, facebook.intent).setup()) {
            signIn.get().findViewById(android.R.id.button1).performClick();
            Intent result = shadowOf(signIn.get()).getResultIntent();
            shadowOf(activity).receiveResult(facebook.intent, shadowOf(signIn.get()).getResultCode(), result);
        }
    }

    @Test
    public void facebookLoginAttachesAPhoneAndSignsIn() throws Exception {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<AuthActivity> auth = AuthScreens.openAuthFromDrawer(main.get())) {
            AuthActivity activity = auth.get();
            signInWithFacebook(activity);
            assertTrue("asked for a phone", Host.idleUntil(() -> activity.getCurrentFragment() instanceof PhoneEnterFormFragment));
            AuthScreens.type(activity, R.id.homephone_edit, "9990001191");
            AuthScreens.submit(activity);

            assertTrue("signed in", Host.idleUntil(PosAccount::isLogged));
            assertEquals("+79990001191", server.phoneOfToken(PosAccount.getToken()));
            assertEquals("[\"1:" + FacebookActivity.TEST_USER_ID + "\"]", server.account("+79990001191").get("externalLogins").toString());
            assertTrue(Host.idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VerifyContactFragment)));
        }

        // Once attached, the next Facebook sign-in goes straight in.
        PosAccount.logout();
        try (ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup()) {
            signInWithFacebook(auth.get());
            assertTrue("signed in", Host.idleUntil(auth.get()::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
            assertEquals("+79990001191", server.phoneOfToken(PosAccount.getToken()));
        }
    }
}
