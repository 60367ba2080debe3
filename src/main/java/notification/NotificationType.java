/*
 * Maps each numeric message type, which Gson reads through the SerializedName strings, to the
 * notification class that renders it. Each constant overrides createNotificationBuilder as a
 * factory that takes the message data and context. Several codes share a class: 8 and 10 both use
 * OrderStatusNotification, which receives the constant so it can pick its texts, and 4, 5 and 6
 * all use SimpleNotification.
 */
package notification;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public enum NotificationType {
	@SerializedName("8") ORDER_STATUS_CHANGED(8) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new OrderStatusNotification(data, context, this);
		}
	},
	@SerializedName("10") ORDER_REFUND(10) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new OrderStatusNotification(data, context, this);
		}
	},
	/**
	 * Declared after 10, so the ordinal order differs from the numeric codes. Compare type, not
	 * ordinal.
	 */
	@SerializedName("9") MOBILE_PAYMENT(9) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new MobilePaymentNotification(data, context);
		}
	},
	@SerializedName("4") SYSTEM(4) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new SimpleNotification(data, context);
		}
	},
	@SerializedName("5") PROMO(5) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new SimpleNotification(data, context);
		}
	},
	@SerializedName("6") INFORMATIVE(6) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new SimpleNotification(data, context);
		}
	},
	@SerializedName("13") POINTS_EARNED(13) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new PointsEarnedNotification(data, context);
		}
	},
	@SerializedName("14") ORDER_REVIEW_NOTIFY(14) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new OrderReviewNotification(data, context);
		}
	},
	@SerializedName("15") PROMOCODE(15) {
		@Override
		public BaseNotification createNotificationBuilder(Map data, Context context) {
			return new PromoCodeNotification(data, context);
		}
	};

	/**
	 * Holds the same number as the constant's SerializedName string; for example POINTS_EARNED has
	 * "13" and type 13.
	 */
	public int type;
	NotificationType(int type) {
		this.type = type;
	}

	public abstract BaseNotification createNotificationBuilder(Map data, Context context);

}
