/*
 * Builds the review-request notification for an order. The payload is parsed inside build, and a
 * parse failure is logged and turned into an empty order number and id rather than an exception.
 * Tapping the notification opens the review screen for that order in editable mode.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.common.util.AppLogger;

import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;
import com.mirotra.customer.core.store.network.model.OrderReviewPayload;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Map;

import app.common.helpers.DimenUtils;

public class OrderReviewNotification extends BaseNotification {

	private static final String TYPE_TAG = "order_review";

	public OrderReviewNotification(Map data, Context context) {
		super(data, context);
	}

	@Override
	public NotificationCompat.Builder build() {
		String payloadJson = (String)data.get(PAYLOAD_KEY);
		AppLogger.debug(payloadJson);
		OrderReviewPayload payload = null;

		try {
			payload = JsonUtils.getGson().fromJson(payloadJson, OrderReviewPayload.class);
		} catch (JsonSyntaxException e) {
			AppLogger.debug(payloadJson);
			AppLogger.logException(e);
		}

		String title = DimenUtils.getString(R.string.msg_order_review_title);
		// A payload with orderNumber "A17" fills the text placeholder with A17. With no payload,
		// or no number, the placeholder gets an empty string.
		String text = DimenUtils.getFormattedString(R.string.msg_order_review_text, payload != null && payload.orderNumber != null ? payload.orderNumber : "");
		Intent intent = new Intent(context, OrderReviewActivity.class);
		// The id is stored even when empty. The request code below is then "".hashCode(), which is
		// 0, so every review that lacks an id shares one request code.
		intent.putExtra("order_id", payload != null && payload.orderId != null ? payload.orderId : "");
		intent.putExtra("is_editable", true);

		// 1073741824 is PendingIntent.FLAG_ONE_SHOT, so the intent can be sent only once. The
		// order id gives the request code, so each order's review notification has its own.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, intent.getStringExtra("order_id").hashCode(), intent, 1073741824);
		Uri alarmSound = RingtoneManager.getDefaultUri(2);
		// "chid" is the channel id used by every builder in these classes.
		NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, "chid");
		notificationCompatBuilder.setSmallIcon(Application.getComponent().getIconResId());
		notificationCompatBuilder.setColor(context.getResources().getColor(R.color.push));
		notificationCompatBuilder.setContentTitle(title);
		notificationCompatBuilder.setContentText(text);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(text);
		notificationCompatBuilder.setStyle(bigTextStyle);

		notificationCompatBuilder.setTicker(text);
		// Auto-cancel dismisses the notification when it is tapped.
		notificationCompatBuilder.setAutoCancel(true);
		notificationCompatBuilder.setPriority(2);
		notificationCompatBuilder.setSound(alarmSound);
		notificationCompatBuilder.setVisibility(1);
		notificationCompatBuilder.setContentIntent(resultPendingIntent);
		return notificationCompatBuilder;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public String getKey() {
		// A constant key, unlike the per-order keys of the status and payment classes, so every
		// review notification gets the same key.
		return TYPE_TAG;
	}
}
