/*
 * Handles Firebase Cloud Messaging events: data messages become system notifications, and new
 * registration tokens are sent to the profile API. onMessageReceived reads the "type" field of the
 * data and resolves it to a NotificationType. That type builds a BaseNotification from the same
 * data, and showNotification posts it through the NotificationManager. onNewToken registers the
 * token only for a logged-in account.
 */
package com.mirotra.customer.core.common.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import notification.BaseNotification;
import notification.NotificationType;
import app.common.util.AppLogger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Map;

public class PosFcmListenerService extends FirebaseMessagingService {
    /**
     * Id of the notification channel on Android 8.0 and later; public, so other code can refer to
     * the same channel.
     */
    public static final String CHANNEL_ID = "chid";
    private static final String TAG = "PosFcmListenerService";

    private void showNotification(BaseNotification notification) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; this runs for every notification, and creating a
        // channel whose id already exists updates it rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.channel_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = notification.build();
        if (builder != null) {
            Notification n = builder.build();
            if (n != null) {
                // The key is the tag and the priority is the id, so a later notification with the
                // same pair replaces the one shown.
                notificationManager.notify(notification.getKey(), notification.getPriority(), n);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String notificationTypeString = data.get("type");
        // The value is parsed as JSON into the enum; a missing field or an unrecognized name gives
        // null and is logged below.
        NotificationType notificationType = JsonUtils.getGson().fromJson(notificationTypeString, NotificationType.class);
        if (notificationType != null) {
            BaseNotification notification = notificationType.createNotificationBuilder(remoteMessage.getData(), this);
            showNotification(notification);
        } else {
            AppLogger.error("Received push with not supported type " + notificationTypeString);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is sent only for a logged-in account with a non-empty token; in the other
        // cases only a warning is logged.
        if (PosAccount.isLogged()) {
            if (!TextUtils.isEmpty(token)) {
                // The subscription is not kept, and success or failure is only logged.
                Application.getComponent().getProfileApi()
                        .setPushToken(token)
                        .subscribe(
                                resp -> AppLogger.debug(TAG, "push token register success"),
                                error -> {
                                    AppLogger.debug(TAG, "push token register failed");
                                    AppLogger.logException(error);
                                }
                        );
            } else {
                AppLogger.warn(TAG, "push token is empty on login");
            }
        } else {
            AppLogger.warn(TAG, "user is logged out on push token refresh");
        }
    }
}
