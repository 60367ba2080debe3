/*
 * Covers two NewsActivity cases, each built from an intent that carries a news id extra. An id the
 * server lacks must leave the error view shown with the server's message naming that id. A known
 * id shows a body holding a URL span, which the test taps through the text view's movement method.
 * The tap must raise a confirmation AlertDialog and start nothing until the positive button is
 * clicked; then an ACTION_VIEW intent carrying the URL is started. Native graphics mode gives the
 * body a measured text layout for locating the tap.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.news.activities.NewsActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import launcher.Host;

/** News the server doesn't have shows the server's error; a link in a news item opens in the browser once confirmed. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsRulesTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void unknownNewsShowsTheServersError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
        // The error the server returns must name this id, so the assertion below looks for it.
        intent.putExtra("ex_news_id", "n-missing");
        intent.putExtra("ex_news_name", "Gone");
        try (ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, intent).setup()) {
            View error = controller.get().findViewById(R.id.error_ui);
            // The error view must be shown and its text must contain the server's message for the
            // id.
            assertTrue("error shown", Host.idleUntil(() -> error.isShown() && Host.text(error).contains("No news n-missing")));
        }
    }

    @Test
    public void aLinkInTheNewsOpensInTheBrowserOnceConfirmed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
        intent.putExtra("ex_news_id", "n-1701");
        try (ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, intent).setup()) {
            NewsActivity activity = controller.get();
            TextView body = activity.findViewById(R.id.news_body);
            // The body must be shown and hold the link before tap() reads its layout; without a
            // layout, getLayout would have nothing to measure.
            assertTrue(Host.idleUntil(() -> body.isShown() && body.getText().toString().contains("https://pizzeria.example/terrace")));
            // The first URLSpan in the body is the one tapped; the cast expects the text view to
            // hold Spannable text.
            tap(body, ((Spannable) body.getText()).getSpans(0, body.getText().length(), URLSpan.class)[0]);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(Host.text(confirm.getWindow().getDecorView()).contains("https://pizzeria.example/terrace"));
            // peekNextStartedActivity leaves the intent queued, so null here means nothing was
            // started before the user confirmed.
            assertNull("asks first", shadowOf(activity).peekNextStartedActivity());
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // This wait's result is not asserted; if nothing starts, getNextStartedActivity
            // returns null and the action check fails.
            Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://pizzeria.example/terrace", browser.getDataString());
        }
    }

    /** A finger lifted over the link's text, as the text view hands it to its movement method. */
    static void tap(TextView view, URLSpan span) {
        Spannable text = (Spannable) view.getText();
        // The tap lands one character after the span's start, so the point falls inside the link
        // rather than on its edge with the text before it.
        int offset = text.getSpanStart(span) + 1;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout positions are relative to the text, so the total left padding is added to turn
        // them into view coordinates.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        // Takes the vertical middle of the line. For example, a line from top 0 to bottom 40 with
        // 8 px of top padding gives y = 20 + 8 = 28.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        // A down and then an up at the same point, 10 ms apart; a link movement method such as
        // LinkMovementMethod acts on the span under the finger at ACTION_UP.
        view.getMovementMethod().onTouchEvent(view, text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getMovementMethod().onTouchEvent(view, text, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
