/*
 * Shows toasts from string resources or plain text, with short or long duration, and keeps any
 * failure from reaching the caller. Every path ends in showToastText. Resource-based calls go
 * through showToastInternal, which uses the application's foreground activity when no Context is
 * given and formats the string with the varargs. The fragment overloads show nothing unless the
 * fragment is non-null and added.
 */
package app.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class ToastUtils {

	private ToastUtils() {

	}

	public static void showIllegalOperationError() {
		// The exception is logged, not thrown, before the user sees the message.
		AppLogger.logException(new RuntimeException("Illegal Operation"));
		showLongToastRes(R.string.illegal_operation);
	}

	public static void showTodoError() {
	    AppLogger.logException(new RuntimeException("Todo call is reached"));
		showLongToastRes(R.string.todo);
	}

	public static void showLongToastRes(final int resId) {
		// The null context makes showToastInternal use the foreground activity.
		showLongToast((Context) null, resId);
	}

	public static void showLongToast(@Nullable final Context context, final int resId, final Object... params) {
		showToastInternal(context, resId, Toast.LENGTH_LONG, params);
	}

	public static void showLongToastText(@Nullable final Context context, final String text) {
		showToastText(context, text, Toast.LENGTH_LONG);
	}

	public static void showLongToast(@Nullable final BaseFragment fragment, final int resId) {
		// The isAdded check keeps a detached fragment, whose getActivity may be null, from showing
		// a toast.
		if (fragment != null && fragment.isAdded()) {
			showToastInternal(fragment.getActivity(), resId, Toast.LENGTH_LONG);
		}
	}

	public static void showLongToast(@Nullable final BaseFragment fragment, final int resId, final Object... params) {
		if (fragment != null && fragment.isAdded()) {
			showToastInternal(fragment.getActivity(), resId, Toast.LENGTH_LONG, params);
		}
	}

	public static void showTodoToast(@Nullable final Context context) {
        showShortToast(context, R.string.todo);
	}

	public static void showShortToast(@Nullable final Context context, final int resId, final Object... params) {
		showToastInternal(context, resId, Toast.LENGTH_SHORT, params);
	}

	public static void showShortToastText(@Nullable final Context context, final String text) {
		showToastText(context, text, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(@Nullable final BaseFragment fragment, final int resId) {
		if (fragment != null && fragment.isAdded()) {
			showToastInternal(fragment.getActivity(), resId, Toast.LENGTH_SHORT);
		}
	}

	public static void showShortToast(@Nullable final BaseFragment fragment, final int resId, final Object... params) {
		if (fragment != null && fragment.isAdded()) {
			showToastInternal(fragment.getActivity(), resId, Toast.LENGTH_SHORT, params);
		}
	}

	public static void showToastInternal(@Nullable Context context, final int resId, final int duration, final Object... params) {
		// If there is no foreground activity either, context stays null and getString throws,
		// which the catch below logs as a warning.
		if (context == null) {
			context = Application.getInstance().getForegroundActivity();
		}
		try {
			// Formats in the manner of String.format: a resource "%1$d items" with params {3}
			// gives "3 items".
			final String message = context.getString(resId, params);
			showToastText(context, message, duration);
		} catch (Exception e) {
			AppLogger.warn("safeShowToast failed " + e);
		}
	}

	public static void showToastText(@Nullable final Context context, final String text, final int duration) {
		try {
			// Null or empty text and a null context are skipped silently.
			if (context != null && !TextUtils.isEmpty(text)) {
				Toast.makeText(context, text, duration).show();
			}
		} catch (Exception e) {
			AppLogger.warn("safeShowToast failed " + e);
		}
	}
}
