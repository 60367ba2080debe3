package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.common.util.ActivityLauncher;
import launcher.Host;
import standin.StandInServer;

/** J48: a past order's "Leave a review" opens the review screen; the rating, comment and survey answers reach the order. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class ReviewTest {
    static final String STORE = "5a0c1f3e-0000-4000-8000-000000000101";

    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void ratesAPastOrder() throws Exception {
        // Host.start is called again here to get the server handle, which the class hook discards;
        // the synchronized block and the server lookups below need it.
        StandInServer server = Host.start();
        Host.signIn("+79990001609", "profile-pass-9");
        Intent open = ActivityLauncher.createOrderIntent(RuntimeEnvironment.getApplication(), "ord-1609-1", STORE, 601L, true);
        try (ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, open).setup()) {
            OrderActivity order = controller.get();
            assertTrue(Host.idleUntil(() -> Host.text(order.getWindow().getDecorView()).contains("Leave a review")));
            // On a past order the pay button serves as "Leave a review" and starts the review
            // screen for a result.
            order.findViewById(R.id.payButton).performClick();
            Intent review = shadowOf(order).getNextStartedActivityForResult().intent;
            // The review intent carries the order's id, which the review screen uses to load its
            // questions.
            assertEquals("ord-1609-1", review.getStringExtra("order_id"));

            // Closed before its questions come (the server holds its answers meanwhile), the review screen is left alone.
            synchronized (server) {
                // The whole lifecycle, from setup to destroy, runs while the server's monitor is
                // held, so any reply can arrive only after the activity is gone.
                Robolectric.buildActivity(OrderReviewActivity.class, review).setup().pause().stop().destroy();
            }
            // A null result means nothing crashed within 2000 ms, the window in which the held
            // reply is delivered.
            assertNull(Host.crashWithin(2000));

            try (ActivityController<OrderReviewActivity> screen = Robolectric.buildActivity(OrderReviewActivity.class, review).setup()) {
                OrderReviewActivity activity = screen.get();
                ViewGroup questions = activity.findViewById(R.id.order_review_question_container);
                // Take-out at this store: the question for every order and the store's own; not the delivery one.
                assertTrue(Host.idleUntil(() -> questions.getChildCount() == 2));
                // Host.text joins the child texts with newlines, so this also fixes the order of
                // the questions.
                assertEquals("How was the food?\nHow clean was the hall?", Host.text(questions));

                // Sending without a rating is refused on the screen.
                activity.findViewById(R.id.send_order_review).performClick();
                assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
                ShadowDialog.getLatestDialog().dismiss();
                // The refused send never reached the server: the order still has no review.
                assertFalse(server.order("ord-1609-1").has("orderReview"));

                ((RatingBar) activity.findViewById(R.id.order_review_rating)).setRating(4);
                ((RatingBar) questions.getChildAt(0).findViewById(R.id.order_review_rating)).setRating(5);
                ((EditText) activity.findViewById(R.id.order_comment)).setText("Hot and quick");
                activity.findViewById(R.id.send_order_review).performClick();
                assertTrue(Host.idleUntil(activity::isFinishing));
                // The review screen finishes with RESULT_OK for the order screen that started it.
                assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            }
        }
        JsonObject held = server.order("ord-1609-1").getAsJsonObject("orderReview");
        assertEquals(4, held.get("vote").getAsInt());
        assertEquals("Hot and quick", held.get("comment").getAsString());
        // Only the first question got a rating, so the second answer is stored with its id and no
        // vote.
        assertEquals("[{\"questionId\":\"q-food\",\"vote\":5},{\"questionId\":\"q-hall\"}]", held.get("answers").toString());
    }
}
