/*
 * Turns an order status or payment status message into a notification and also forwards the parsed
 * event to NotificationRegistry listeners. The payload is parsed once in the constructor. build
 * picks the title, text and ticker by the NotificationType it was created with, dispatches the
 * event, and then assembles the builder. Tapping opens the order screen with order history beneath
 * it, using a request code derived from the per-order key.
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
import androidx.core.app.TaskStackBuilder;

import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.model.NavDrawerItem;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Map;

import order.dto.OrderStatusUpdate;

public class OrderStatusNotification extends BaseNotification {

	private static final String TYPE_TAG = "order_status_changed";

    /**
     * Set by the enum constant that created this object. Only ORDER_STATUS_CHANGED and
     * ORDER_REFUND get texts in build.
     */
    private final NotificationType type;
    private final OrderStatusUpdate event;

	public OrderStatusNotification(Map data, Context context, NotificationType type) {
		super(data, context);

		String payloadJson = (String)data.get(PAYLOAD_KEY);
		AppLogger.debug(payloadJson);
		// Not wrapped in a try, so malformed JSON makes the constructor throw.
		event = JsonUtils.getGson().fromJson(payloadJson, OrderStatusUpdate.class);
		this.type = type;
	}

	@Override
	public NotificationCompat.Builder build() {
		Intent resultIntent = ActivityLauncher.createOrderIntent(context,
				event.orderId,
				null,
				event.orderNumber,
				true);
		Intent profileIntent = new Intent(context, MainActivity.class);
		profileIntent.putExtra("extra_show_profile", NavDrawerItem.HISTORY.navDrawerId);
		// CLEAR_TOP removes activities above an existing main screen instead of stacking a new one
		// on top.
		profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Back stack: order history below the order screen
		TaskStackBuilder resultStackBuilder = TaskStackBuilder.create(context);
		resultStackBuilder.addNextIntent(profileIntent);
		resultStackBuilder.addNextIntent(resultIntent);
		// FLAG_ONE_SHOT with the order's own request code, so each order's notification opens that order.
		PendingIntent resultPendingIntent = resultStackBuilder.getPendingIntent(getKey().hashCode(), 1073741824);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		String title;
		String text;
		String subtext;
		if (type == NotificationType.ORDER_STATUS_CHANGED) {
			OrderDto.OrderStatus status = event.status;
			// The message template gets the status name and the reason. Each is replaced by an
			// empty string when missing, so a status with no reason still formats.
			text = String.format(context.getString(R.string.n_order_status_changed_message),
					status != null ? context.getString(status.getNameRes()) : "",
					!TextUtils.isEmpty(event.reason) ? event.reason : ""
			);

			title = String.format(context.getString(R.string.n_order_status_changed_title), event.orderNumber);
			subtext = String.format(context.getString(R.string.n_order_status_changed_ticker), event.orderNumber);
		} else if (type == NotificationType.ORDER_REFUND) {
			OrderDto.PaymentStatus payStatus = event.payStatus;
			// Same shape as the status branch, but reads payStatus and its nameRes field.
			text = String.format(context.getString(R.string.n_order_payment_status_changed_message),
					payStatus != null ? context.getString(payStatus.nameRes) : "",
					!TextUtils.isEmpty(event.reason) ? event.reason : ""
			);

			title = String.format(context.getString(R.string.n_order_payment_status_changed_title), event.orderNumber);
			subtext = String.format(context.getString(R.string.n_order_payment_status_changed_ticker), event.orderNumber);
		} else {
			// Any other type leaves all three texts null.
			title = null;
			text = null;
			subtext = null;
		}

		// Listeners are called every time build runs, before the builder exists, so building the
		// same instance twice notifies them twice.
		NotificationRegistry.getInstance().dispatchUpdate(event);

		NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, "chid");
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(text);
		notificationCompatBuilder.setStyle(bigTextStyle);
		notificationCompatBuilder.setSmallIcon(Application.getComponent().getIconResId());
		notificationCompatBuilder.setColor(context.getResources().getColor(R.color.push));
		notificationCompatBuilder.setContentTitle(title);
		notificationCompatBuilder.setContentText(text);
		notificationCompatBuilder.setTicker(subtext);
		notificationCompatBuilder.setAutoCancel(true);
		notificationCompatBuilder.setPriority(2);
		notificationCompatBuilder.setSound(alarmSound);
		// Shows the post time, which none of the other notification classes here set.
		notificationCompatBuilder.setShowWhen(true);
		notificationCompatBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
		notificationCompatBuilder.setContentIntent(resultPendingIntent);

		return notificationCompatBuilder;
	}

	@Override
	public String getKey() {
		// The key is per order: orderId 42 gives "order_status_changed42", and its hashCode is the
		// pending intent request code, so different orders normally get different request codes.
		return TYPE_TAG + event.orderId;
	}

	@Override
	public int getPriority() {
		return 0;
	}

}
