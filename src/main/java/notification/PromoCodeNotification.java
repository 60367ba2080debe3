/*
 * Builds the notification announcing a promo code, reading only the first code in the payload.
 * Tapping it opens the main screen on the messages section. The payload is parsed inside build and
 * a failure is logged. A missing payload or code list falls back to an empty list and an empty
 * text, while the title is always set.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.common.util.AppLogger;
import app.model.NavDrawerItem;

import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.helpers.CollectionUtils;
import app.common.helpers.DimenUtils;
import com.mirotra.customer.core.promo.network.model.PromoCode;
import com.mirotra.customer.core.promo.network.model.PromoOrderWithCodes;

public class PromoCodeNotification extends BaseNotification {

	private static final String TYPE_TAG = "promocode";

	public PromoCodeNotification(Map data, Context context) {
		super(data, context);
	}

	@Override
	public NotificationCompat.Builder build() {

		String payloadJson = (String)data.get(PAYLOAD_KEY);
		AppLogger.debug(payloadJson);
		PromoOrderWithCodes promoOrder = null;

		try {
			promoOrder = JsonUtils.getGson().fromJson(payloadJson, PromoOrderWithCodes.class);
		} catch (JsonSyntaxException e) {
			AppLogger.debug(payloadJson);
			AppLogger.logException(e);
		}

		// promoCodes is never null from here on, so the isEmpty checks below decide the branch.
		List<PromoCode> promoCodes = promoOrder != null && promoOrder.promoCodes != null ? promoOrder.promoCodes : new ArrayList<>();
		String text = "";
		// This branch needs non-null days and a non-empty code. For example, code "SPRING" with 7
		// days fills both placeholders.
		if (!CollectionUtils.isEmpty(promoCodes) && promoCodes.get(0).daysOfValidity != null &&
				!TextUtils.isEmpty(promoCodes.get(0).promoCode) && promoCodes.get(0).daysOfValidity != null) {
			text = String.format(DimenUtils.getString(R.string.msg_promo_code_text_with_days),
					promoCodes.get(0).promoCode,
					promoCodes.get(0).daysOfValidity);
		} else if (!CollectionUtils.isEmpty(promoCodes) && promoCodes.get(0).promoCode != null) {
			// Reached when the days are null or the code is empty. This check excludes only a null
			// code, so a code of "" is formatted here as an empty code.
			text = String.format(DimenUtils.getString(R.string.msg_promo_code_text_wo_days),
					promoCodes.get(0).promoCode);
		}

		Intent profileIntent = new Intent(context, MainActivity.class);
		// MESSAGES is the same section SimpleNotification opens, but it is reached here under
		// request code 4 instead of 2.
		profileIntent.putExtra("extra_show_profile", NavDrawerItem.MESSAGES.navDrawerId);
		profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 4, apart from PointsEarnedNotification's 3.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 4, profileIntent, 1073741824);
		Uri alarmSound = RingtoneManager.getDefaultUri(2);
		NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, "chid");
		notificationCompatBuilder.setSmallIcon(Application.getComponent().getIconResId());
		notificationCompatBuilder.setColor(context.getResources().getColor(R.color.push));
		notificationCompatBuilder.setContentTitle(DimenUtils.getString(R.string.msg_promo_code_title));
		notificationCompatBuilder.setContentText(text);
		// The ticker repeats the body text. If no branch matched, both are empty.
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
		// A constant key shared by every promo code notification.
		return TYPE_TAG;
	}
}
