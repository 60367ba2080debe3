/*
 * Checks each push type the listener service handles by its effect. Most types post a notification
 * whose pending intent opens a given screen. Type "9" instead starts an activity at once and posts
 * nothing. An unknown type must leave the tray unchanged, and a token refresh with no session must
 * not call the server. posted compares the tray before and after one onMessageReceived call to
 * return only the new notification, and PushTest uses it too; manager reads the notification
 * service from the Robolectric application.
 */
package com.mirotra.customer.core.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.model.NavDrawerItem;
import launcher.Host;
import standin.StandInServer;

/** The push types of jobs.md §6: what each posts and opens; an unknown type and a signed-out token refresh do nothing. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTypesTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Read by signedOutTokenIsNotSent, which counts the server's calls.
        server = Host.start();
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        PosFcmListenerService service = Robolectric.setupService(PosFcmListenerService.class);

        // Type "8" yields two intents: stack[0] carries the history drawer item and stack[1] opens
        // OrderActivity on the order, so leaving the order screen lands on the history.
        Intent[] stack = shadowOf(posted(service, "8", "{\"orderId\":\"o-1701\",\"orderNumber\":\"17\",\"status\":\"3\"}").contentIntent).getSavedIntents();
        assertEquals(NavDrawerItem.HISTORY.navDrawerId, stack[0].getIntExtra("extra_show_profile", -1));
        assertEquals(OrderActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals("o-1701", stack[1].getStringExtra("order_id"));

        assertEquals(NavDrawerItem.HISTORY.navDrawerId, shadowOf(posted(service, "13", "{\"pointsEarned\":40}").contentIntent).getSavedIntent().getIntExtra("extra_show_profile", -1));

        // Type "14" opens the review screen directly with is_editable set; because the default
        // passed is false, a missing extra fails the check.
        Intent review = shadowOf(posted(service, "14", "{\"orderId\":\"o-1702\",\"orderNumber\":\"18\"}").contentIntent).getSavedIntent();
        assertEquals(OrderReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("o-1702", review.getStringExtra("order_id"));
        assertTrue(review.getBooleanExtra("is_editable", false));

        // The tray size before type "9" and the unknown type; neither may add a notification, so
        // the size is compared again at the end.
        int posted = shadowOf(manager()).size();
        service.onMessageReceived(PushTest.push("9", "{\"orderId\":\"o-1703\",\"orderNumber\":\"19\"}"));
        // Type "9" starts MobilePaymentActivity immediately instead of posting a notification, and
        // getNextStartedActivity takes that start off Robolectric's queue.
        Intent payment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mirotra.customer.core.payment.activities.MobilePaymentActivity", payment.getComponent().getClassName());
        assertEquals("o-1703", payment.getStringExtra("order_id"));
        // A type the app does not know posts nothing.
        service.onMessageReceived(PushTest.push("99", "{}"));
        assertEquals(posted, shadowOf(manager()).size());
    }

    @Test
    public void promoCodePushOpensTheMessages() {
        PosFcmListenerService service = Robolectric.setupService(PosFcmListenerService.class);
        Notification promoCodes = posted(service, "15", "{\"promoCodes\":[{\"promoCode\":\"VERA-17\",\"daysOfValidity\":30}]}");
        Intent codes = shadowOf(promoCodes.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), codes.getComponent().getClassName());
        assertEquals(NavDrawerItem.MESSAGES.navDrawerId, codes.getIntExtra("extra_show_profile", -1));
        assertTrue(shadowOf(promoCodes).getContentText().toString().contains("VERA-17"));
    }

    @Test
    public void signedOutTokenIsNotSent() throws Exception {
        // Counted before and after rather than expected to be zero, because the server is shared
        // by the whole class and other tests may already have sent tokens.
        int sent = server.calls("Profile/SetPushToken");
        Robolectric.setupService(PosFcmListenerService.class).onNewToken("fcm-token-guest");
        Host.idleUntil(() -> true);
        assertEquals(sent, server.calls("Profile/SetPushToken"));
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification the push posts. */
    static Notification posted(PosFcmListenerService service, String type, String payload) {
        // A snapshot of the tray before the push; the first notification afterwards that is not in
        // it is the one this push added.
        List<Notification> before = shadowOf(manager()).getAllNotifications();
        service.onMessageReceived(PushTest.push(type, payload));
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            if (!before.contains(n)) {
                return n;
            }
        }
        // Reached for a type that posts nothing, such as "9", so the caller fails with the type
        // named in the message.
        throw new AssertionError("nothing posted for type " + type);
    }
}
