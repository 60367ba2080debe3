/*
 * Parses the order summary from the payload when the object is constructed. Its build then opens
 * the mobile payment screen for that order directly and returns null instead of a notification
 * builder.
 */
package notification;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.common.util.AppLogger;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.payment.activities.MobilePaymentActivity;

import java.util.Map;

import order.dto.OrderSummary;

public class MobilePaymentNotification extends BaseNotification {

	private static final String TYPE_TAG = "mobile_payment";

    private final OrderSummary payment;

	public MobilePaymentNotification(Map data, Context context) {
		super(data, context);

		String payloadJson = (String)data.get(PAYLOAD_KEY);
		AppLogger.debug(payloadJson);
		// Parsing happens here rather than in build, so a malformed payload throws out of the
		// constructor.
		payment = JsonUtils.getGson().fromJson(payloadJson, OrderSummary.class);
	}

	@Override
	public NotificationCompat.Builder build() {
		Intent intent = new Intent(context, MobilePaymentActivity.class);
		intent.putExtra("order_id", payment.orderId);
		intent.putExtra("order_number", payment.orderNumber);
		// Needed because the context may not be an activity, and starting an activity from outside
		// one requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return null;
	}

	@Override
	public String getKey(){
		return TYPE_TAG + payment.orderId;
	}

	@Override
	public int getPriority() {
		return 0;
	}
}
