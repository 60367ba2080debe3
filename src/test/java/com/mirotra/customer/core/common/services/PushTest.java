/*
 * Drives the push listener service directly under Robolectric, checking the results against the
 * server that Host.start returns. A token refresh after sign-in must reach the account, and the
 * notifications that pushes post are read back through the shadow NotificationManager. The single
 * test relies on its order: the token is sent only once someone is signed in, and the later pushes
 * are posted while the earlier ones are still in the tray. push builds each RemoteMessage with the
 * type and payload data keys the service reads, and PushTypesTest.posted picks out the
 * notification that each push adds.
 */
package com.mirotra.customer.core.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.mirotra.customer.core.main.activities.MainActivity;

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

/** J62: the signed-in app registers its push token with the server, a message push posts a notification that opens the messages, and a second push of one kind opens its own target, not the first one's. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Kept so the test can read back what the app sent to the server for the signed-in
        // account.
        server = Host.start();
    }

    @Test
    public void registersTheTokenAndShowsAMessagePush() throws Exception {
        // Signing in comes first because PushTypesTest shows that a token refresh without a
        // session never reaches the server.
        Host.signIn("+79990001701", "content-pass-17");
        PosFcmListenerService service = Robolectric.setupService(PosFcmListenerService.class);
        service.onNewToken("fcm-token-1701");
        // The token is sent asynchronously, so the test waits for the account to gain the field
        // instead of checking at once; a false result means it never arrived.
        assertTrue("token kept", Host.idleUntil(() -> server.account("+79990001701").has("pushToken")));
        assertEquals("fcm-token-1701", server.account("+79990001701").get("pushToken").getAsString());

        // Type "4" carries a title and a text, and the assertions below show that the notification
        // takes both straight from the payload.
        service.onMessageReceived(push("4", "{\"title\":\"Table ready\",\"text\":\"Your table on Tverskaya is ready\"}"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, because nothing was posted earlier in this test.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Table ready", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your table on Tverskaya is ready", shadowOf(notification).getContentText().toString());
        // The content intent is a pending intent, and its saved intent is the activity launch it
        // wraps: MainActivity with the drawer item id in extra_show_profile.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(NavDrawerItem.MESSAGES.navDrawerId, opens.getIntExtra("extra_show_profile", -1));

        // A second push of one kind, while the first is still in the tray, opens its own target.
        Notification first = PushTypesTest.posted(service, "8", "{\"orderId\":\"o-2301\",\"orderNumber\":\"23\",\"status\":\"3\"}");
        Notification second = PushTypesTest.posted(service, "8", "{\"orderId\":\"o-2302\",\"orderNumber\":\"24\",\"status\":\"3\"}");
        // A type "8" notification wraps two intents, with the order id on index 1, so each
        // notification must keep its own order id and not take the one from the later push of the
        // same type.
        assertEquals("o-2301", shadowOf(first.contentIntent).getSavedIntents()[1].getStringExtra("order_id"));
        assertEquals("o-2302", shadowOf(second.contentIntent).getSavedIntents()[1].getStringExtra("order_id"));
        // This first type "14" push only puts one of its kind in the tray before the second; only
        // the latest one is checked.
        PushTypesTest.posted(service, "14", "{\"orderId\":\"o-2301\",\"orderNumber\":\"23\"}");
        Notification review = PushTypesTest.posted(service, "14", "{\"orderId\":\"o-2302\",\"orderNumber\":\"24\"}");
        assertEquals("o-2302", shadowOf(review.contentIntent).getSavedIntent().getStringExtra("order_id"));
        // A type "13" push, which opens the history, comes just before the type "15" one, and the
        // promo-code push must still open the messages item.
        PushTypesTest.posted(service, "13", "{\"pointsEarned\":40}");
        Notification codes = PushTypesTest.posted(service, "15", "{\"promoCodes\":[{\"promoCode\":\"VERA-23\"}]}");
        assertEquals(NavDrawerItem.MESSAGES.navDrawerId, shadowOf(codes.contentIntent).getSavedIntent().getIntExtra("extra_show_profile", -1));
    }

    /**
     * Every push uses the same sender and a message id built from the type, so two pushes of one
     * type share an id; the test expects the service to post each of them anyway.
     */
    static RemoteMessage push(String type, String payload) {
        return new RemoteMessage.Builder("1234567890@gcm.googleapis.com").setMessageId("m-" + type).addData("type", type).addData("payload", payload).build();
    }
}
