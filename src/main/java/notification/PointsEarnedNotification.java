/*
 * Builds the notification announcing points earned on an order. Tapping it opens the main screen
 * on the order history section. The payload is parsed inside build; a parse failure is logged and
 * leaves the text empty, while the title is still set.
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

import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Map;

import app.common.helpers.DimenUtils;
import com.mirotra.customer.core.promo.network.model.PromoOrder;

public class PointsEarnedNotification extends BaseNotification {

	private static final String TYPE_TAG = "points_earned";

	public PointsEarnedNotification(Map data, Context context) {
		super(data, context);
	}

	@Override
	public NotificationCompat.Builder build() {
		String payloadJson = (String)data.get(PAYLOAD_KEY);
		AppLogger.debug(payloadJson);
		PromoOrder promoOrder = null;

		try {
			promoOrder = JsonUtils.getGson().fromJson(payloadJson, PromoOrder.class);
		} catch (JsonSyntaxException e) {
			AppLogger.debug(payloadJson);
			AppLogger.logException(e);
		}

		// For example, pointsEarned 50 fills the format placeholder with 50. A null promoOrder
		// gives an empty text instead.
		String text = promoOrder != null ? String.format(DimenUtils.getString(R.string.msg_points_earned_text), promoOrder.pointsEarned) : "";
		// The simple, points and promo code classes all target MainActivity with intents that
		// differ only in their extras. PendingIntent matching ignores extras, so each class uses
		// its own fixed request code.
		Intent profileIntent = new Intent(context, MainActivity.class);
		// Uses the same HISTORY extra that OrderStatusNotification puts at the bottom of its back
		// stack.
		profileIntent.putExtra("extra_show_profile", NavDrawerItem.HISTORY.navDrawerId);
		profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 3 with FLAG_ONE_SHOT.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 3, profileIntent, 1073741824);
		Uri alarmSound = RingtoneManager.getDefaultUri(2);
		NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, "chid");
		notificationCompatBuilder.setSmallIcon(Application.getComponent().getIconResId());
		notificationCompatBuilder.setColor(context.getResources().getColor(R.color.push));
		// The title comes only from a resource, so it shows even when parsing failed.
		notificationCompatBuilder.setContentTitle(DimenUtils.getString(R.string.msg_points_earned_title));
		notificationCompatBuilder.setContentText(text);
		notificationCompatBuilder.setTicker(text);
		notificationCompatBuilder.setAutoCancel(true);
		notificationCompatBuilder.setPriority(2);
		notificationCompatBuilder.setSound(alarmSound);
		notificationCompatBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
		notificationCompatBuilder.setContentIntent(resultPendingIntent);

		return notificationCompatBuilder;

	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public String getKey() {
		// A constant key, so every points notification gets the same key, whatever order it
		// concerns.
		return TYPE_TAG;
	}
}
