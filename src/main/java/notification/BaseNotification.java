/*
 * Base for the notification classes here. It holds the raw message data map and the Android
 * context, and declares the builder, key and priority each subtype supplies.
 */
package notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.Map;

public abstract class BaseNotification {

	protected final Map data;
	protected final Context context;

	protected static final String PAYLOAD_KEY = "payload";

	public BaseNotification(Map data, Context context) {
		this.data = data;
		this.context = context;
	}

	public abstract NotificationCompat.Builder build();

	public abstract String getKey();

	public abstract int getPriority();

}
