/*
 * Checks that the legal documents load the URLs from the app's own endpoint config into a WebView.
 * The first half clicks the privacy link on AuthActivity and waits for AuthWebFragment. It then
 * calls the WebView client's page callbacks by hand, to show that a 404 for a page resource raises
 * no dialog and that the content view replaces the loading view. The second half gets the legal
 * information screen from the intent that MainActivity starts, then clicks the terms of service
 * row. It checks the URL LegalWebFragment loads and the activity title.
 */
package app.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.register.AuthWebFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.legal.activity.LegalInformationActivity;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.common.util.ActivityLauncher;
import app.legal.ui2.LegalWebFragment;
import launcher.AppLauncher;
import launcher.Host;

/** J11: the legal documents open their configured URLs in the app's WebView, from the auth screen and from the legal information screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LegalDocumentsTest {
    /**
     * Host.start() runs once for the whole class, before any activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void authScreenLinksAndTheLegalListOpenTheirDocuments() throws Exception {
        // The expected URLs come from the same endpoint config the app reads, so the test follows
        // whatever config is in place rather than fixed strings.
        String privacyUrl = Application.getComponent().getEndpointConfig().getPrivacyUrl();
        String termsUrl = Application.getComponent().getEndpointConfig().getTermsUrl();
        // The controller is closed at the end of the block, so the auth activity does not outlive
        // the first half of the test.
        try (ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup()) {
            AuthActivity activity = auth.get();
            activity.findViewById(R.id.auth_privacyPolicy).performClick();
            // The click may replace the fragment after it returns, so the test waits for the
            // condition rather than checking at once.
            assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof AuthWebFragment));
            WebView web = activity.getCurrentFragment().getView().findViewById(R.id.webview);
            // getLastLoadedUrl is the last URL given to the shadow WebView, so the wait holds only
            // once the fragment has loaded exactly the privacy URL.
            assertTrue(Host.idleUntil(() -> privacyUrl.equals(shadowOf(web).getLastLoadedUrl())));
            // The page must also carry the privacy policy title string, so the document is
            // labelled as well as loaded.
            assertTrue(AppLauncher.texts(activity.getCurrentFragment().getView()).contains(activity.getString(R.string.legal_privacy_policy_title)));
            // The host's renderer finishes the page: the fragment swaps its loading view for the page.
            shadowOf(web).getWebViewClient().onPageStarted(web, privacyUrl, null);
            // A 404 for one of the page's icons is no network error: no dialog, and the page still shows.
            shadowOf(web).getWebViewClient().onReceivedHttpError(web, Host.pageResource(Uri.parse(privacyUrl).buildUpon().path("favicon.ico").toString()),
                    new WebResourceResponse("image/x-icon", null, 404, "Not Found", Collections.emptyMap(), null));
            // Only after onPageFinished is loading_ui expected to be GONE and content_ui VISIBLE.
            shadowOf(web).getWebViewClient().onPageFinished(web, privacyUrl);
            View page = activity.getCurrentFragment().getView();
            // Advancing the main looper by 100 ms lets any dialog or visibility change that the
            // callbacks posted run before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that was created and then dismissed still passes; only one still showing
            // fails.
            assertTrue(dialog == null || !dialog.isShowing());
            assertEquals(View.GONE, page.findViewById(R.id.loading_ui).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.content_ui).getVisibility());
        }

        // The legal list is reached from MainActivity through
        // ActivityLauncher.openLegalInformation, not built on its own.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            ActivityLauncher.openLegalInformation(main.get());
            // Robolectric records the intent instead of launching it. The same intent then builds
            // LegalInformationActivity, so any extras openLegalInformation sets reach it.
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            try (ActivityController<LegalInformationActivity> legal = Robolectric.buildActivity(LegalInformationActivity.class, intent).setup()) {
                LegalInformationActivity activity = legal.get();
                RecyclerView list = activity.findViewById(R.id.legal_documentList);
                // This wait's result is not asserted; the exact comparison on the next line fails
                // if rows never appear.
                Host.idleUntil(() -> list.getChildCount() > 0);
                // AppLauncher.texts collects the row texts in order, so the list must hold exactly
                // these five rows in this order, including the version row.
                assertEquals(Arrays.asList("Privacy policy", "Terms of service", "Terms of purchase", "End user license agreement", "Version 2.7.6"), AppLauncher.texts(list));
                for (int i = 0; i < list.getChildCount(); i++) {
                    // The row is found by its title string. If no row matches, nothing is clicked
                    // and the wait below fails.
                    if (AppLauncher.texts(list.getChildAt(i)).contains(activity.getString(R.string.legal_terms_service_title))) {
                        list.getChildAt(i).performClick();
                    }
                }
                assertTrue(Host.idleUntil(() -> activity.getCurrentFragment() instanceof LegalWebFragment));
                WebView web = activity.getCurrentFragment().getView().findViewById(R.id.webview);
                assertTrue(Host.idleUntil(() -> termsUrl.equals(shadowOf(web).getLastLoadedUrl())));
                // The activity title must become the terms of service title once that document is
                // open.
                assertEquals(activity.getString(R.string.legal_terms_service_title), activity.getTitle().toString());
            }
        }
    }

}
