/*
 * Shows a free-form message whose title and text come straight from the payload. It serves the
 * SYSTEM, PROMO and INFORMATIVE types alike. Tapping it opens the main screen on the messages
 * section.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.common.util.AppLogger;
import app.model.NavDrawerItem;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Map;

import order.dto.OrderMessage;

public class SimpleNotification extends BaseNotification {

	private static final String TYPE_TAG = "simple";

	public SimpleNotification(Map data, Context context) {
		super(data, context);
	}

	@Override
	public NotificationCompat.Builder build() {

		String payloadJson = (String) data.get(PAYLOAD_KEY);
		AppLogger.debug(payloadJson);
		// Parsed in build without a try, so malformed JSON throws from build itself, unlike the
		// promo code and points classes, which catch it.
		OrderMessage event = JsonUtils.getGson().fromJson(payloadJson, OrderMessage.class);
		Intent profileIntent = new Intent(context, MainActivity.class);
		profileIntent.putExtra("extra_show_profile", NavDrawerItem.MESSAGES.navDrawerId);
		profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 2 uses the same flag value as the other classes. Every type served by this
		// class builds an identical intent, so while one is pending they all get the same pending
		// intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 2, profileIntent, 1073741824);

		Uri alarmSound = RingtoneManager.getDefaultUri(2);
		NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, "chid");
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		// Big text style lets a long message body expand beyond the single collapsed line.
		bigTextStyle.bigText(event.text);
		notificationCompatBuilder.setStyle(bigTextStyle);
		notificationCompatBuilder.setSmallIcon(Application.getComponent().getIconResId());
		notificationCompatBuilder.setColor(context.getResources().getColor(R.color.push));
		notificationCompatBuilder.setContentTitle(event.title);
		notificationCompatBuilder.setContentText(event.text);
		// The ticker uses the title here, whereas the review, points and promo code classes use
		// the body text.
		notificationCompatBuilder.setTicker(event.title);
		notificationCompatBuilder.setAutoCancel(true);
		notificationCompatBuilder.setPriority(2);
		notificationCompatBuilder.setSound(alarmSound);
		notificationCompatBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
		notificationCompatBuilder.setContentIntent(resultPendingIntent);
		return notificationCompatBuilder;
	}

	@Override
	public String getKey() {
		// A constant key, the same for all three types this class serves.
		return TYPE_TAG;
	}

	@Override
	public int getPriority() {
		return 0;
	}

}
