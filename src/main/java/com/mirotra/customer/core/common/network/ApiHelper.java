/*
 * Static helpers for the network layer: a persistent device id, descriptions of the device and
 * app, conversion of throwables into ErrorMessage values and error dialogs, and auth token
 * refresh. Both refresh methods share the refreshing flag and the pendingRefresh subject. Callers
 * that arrive while a refresh is running therefore subscribe to the same subject and get the same
 * response or error, and no second request starts. Errors reach the screen through showError or
 * showErrorDialogForFragment, then showErrorDialog, which relies on toErrorMessage to pick the
 * title and text by exception type.
 */
package com.mirotra.customer.core.common.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.ui.base2.BaseFragment;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.ToastUtils;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.account.AccountData;
import com.mirotra.customer.core.auth.network.response.TokenRefreshResponse;
import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.PosExceptionExposedToUser;
import com.mirotra.customer.core.common.misc.ErrorMessage;
import com.mirotra.customer.core.common.network.errors.ApiErrors;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.NetworkError;
import com.mirotra.customer.core.common.network.errors.NoConnectionError;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import java.util.UUID;

public class ApiHelper {
    private static final String LOG_TAG = "ApiHelper";
    /**
     * Set under the class lock but cleared in the refresh callbacks without it. Volatile makes
     * that write visible to the next locked check.
     */
    private static volatile boolean refreshing;
    /**
     * A BehaviorSubject replays its latest value or its error, so subscribers that arrive after
     * the response still receive it. A new subject replaces it when the next refresh starts.
     */
    private static BehaviorSubject<TokenRefreshResponse> pendingRefresh;

    /**
     * Returns the stored id. If it is missing or empty, a random UUID is created, stored with
     * apply and returned, so later calls return that same value.
     */
    public static String getDeviceId() {
        String id = readStoredDeviceId();

        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            storeDeviceId(id);
        }
        return id;
    }

    private static String readStoredDeviceId() {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The empty default makes a missing key look the same as an empty stored id.
        return preferences.getString("device_id", "");
    }

    /**
     * Joins the build fields, giving a string shaped like "BRAND MODEL, Android RELEASE".
     */
    public static String getDeviceDescription() {
        return Build.BRAND +
                ' ' +
                Build.MODEL +
                ", "+
                "Android " +
                Build.VERSION.RELEASE;

    }

    /**
     * Checked in this order. A PosErrorContainer supplies its own message. Any other NetworkError
     * except NoConnectionError gets the BAD_SERVER_RESPONSE texts. NoConnectionError gets a
     * generic error title with its localized message. PosException texts come from its resource
     * ids. Anything else is logged and mapped to UNEXPECTED_ERROR. The context argument is used
     * only in the NoConnectionError branch.
     */
    public static ErrorMessage toErrorMessage(Throwable throwable, Context context) {
        if (throwable instanceof NetworkError) {
            NetworkError error = (NetworkError) throwable;
            if (error instanceof PosErrorContainer) {
                return ((PosErrorContainer) error).toErrorMessage();
            }
            AppLogger.warn(DialogFactory.class.getSimpleName() + " showAlertOnVolleyError, error is not a known error container!");
            if (!(error instanceof NoConnectionError)) {
                ApiErrors errors = new ApiErrors(ErrorCode.BAD_SERVER_RESPONSE);
                return new ErrorMessage(errors.getTitle(),  errors.getDescription());
            }
            return new ErrorMessage(context.getString(R.string.error), error.getLocalizedMessage());
        } else if (throwable instanceof PosException) {
            PosException posException = (PosException) throwable;
            return new ErrorMessage(Application.getInstance().getString(posException.getMessageResId()), Application.getInstance().getString(posException.getDetailsResId()));
        } else {
            AppLogger.logException(throwable);
            ApiErrors errors = new ApiErrors(ErrorCode.UNEXPECTED_ERROR);
            return new ErrorMessage(errors.getTitle(), errors.getDescription());
        }
    }

    public static ErrorMessage toErrorMessageForFragment(Throwable error, BaseFragment f) {
        // Falls back to the application context when the fragment has no activity.
        Context context = f.getActivity();
        if (context == null) {
            context = Application.getInstance();
        }
        return toErrorMessage(error, context);
    }

    public static void resetLocalState() {
        ActivityLauncher.openAppDeprecated();
    }

    /**
     * The lambda runs once per subscription. The first subscriber to find no refresh running
     * starts the request, and every subscriber then attaches to the same subject. On success, the
     * tokens are saved before onNext, so subscribers already see the new tokens. On failure,
     * NoConnectionError goes unlogged but is still passed on.
     */
    public static Observable<TokenRefreshResponse> refreshAuthToken() {

        return Observable.create(
                subscriber -> {
                    // The check and set of refreshing happen under one lock, so only one thread
                    // starts a request.
                    final boolean start;
                    final BehaviorSubject<TokenRefreshResponse> subject;
                    synchronized (ApiHelper.class) {
                        start = !refreshing;
                        if (start) {
                            refreshing = true;
                            pendingRefresh = BehaviorSubject.create();
                        }
                        subject = pendingRefresh;
                    }
                    if (start) {
                        String refreshToken = PosAccount.getRefreshToken();
                        // Only the token's length and expiry are logged, never the token itself.
                        AppLogger.info(LOG_TAG, "refresh token with length " + (refreshToken != null ? refreshToken.length() : "0") + " expiration " + PosAccount.getRefreshTokenExpiry());
                        Application.getComponent().getAuthApi().refreshToken(refreshToken).subscribe(
                                response -> {
                                    refreshing = false;
                                    PosAccount.saveTokens(new AccountData(response.result));
                                    subject.onNext(response);
                                },
                                throwable -> {
                                    refreshing = false;
                                    if (!(throwable instanceof NoConnectionError)) {
                                        AppLogger.logException(throwable);
                                    }
                                    subject.onError(throwable);
                                });
                    }
                    // Subscribing after the request may already have finished still delivers the
                    // result, because the subject replays it.
                    subject.subscribe(subscriber);
                }
        );
    }

    /**
     * Same shared refresh, except that a failure carrying USER_NOT_LOGGED_IN, LOGIN_FAILED or
     * INVALID_REFRESH_TOKEN is reported as the error passed in. The subject is shared, so error
     * mapping follows whichever method started the refresh; a caller joining another caller's
     * refresh gets that caller's mapping.
     */
    public static Observable<TokenRefreshResponse> refreshAuthTokenOr(PosErrorContainer error) {
        return Observable.create(
                subscriber -> {
                    final boolean start;
                    final BehaviorSubject<TokenRefreshResponse> subject;
                    synchronized (ApiHelper.class) {
                        start = !refreshing;
                        if (start) {
                            refreshing = true;
                            pendingRefresh = BehaviorSubject.create();
                        }
                        subject = pendingRefresh;
                    }
                    if (start) {
                        String refreshToken = PosAccount.getRefreshToken();
                        AppLogger.info(LOG_TAG, "refresh token with length " + (refreshToken != null ? refreshToken.length() : "0") + " expiration " + PosAccount.getRefreshTokenExpiry());
                        Application.getComponent().getAuthApi().refreshToken(refreshToken).subscribe(
                                response -> {
                                    refreshing = false;
                                    PosAccount.saveTokens(new AccountData(response.result));
                                    subject.onNext(response);
                                },
                                throwable -> {
                                    refreshing = false;
                                    // login-related refresh failures are reported as the original error
                                    if (throwable instanceof PosErrorContainer) {
                                        PosErrorContainer throwableContainer = (PosErrorContainer) throwable;
                                        if (throwableContainer.hasError(ErrorCode.USER_NOT_LOGGED_IN) || throwableContainer.hasError(ErrorCode.LOGIN_FAILED) || throwableContainer.hasError(ErrorCode.INVALID_REFRESH_TOKEN)) {
                                            // Returning here skips the logging below.
                                            subject.onError(error);
                                            return;
                                        }
                                    }
                                    if (!(throwable instanceof NoConnectionError)) {
                                        AppLogger.logException(throwable);
                                    }
                                    subject.onError(throwable);
                                });
                    }
                    subject.subscribe(subscriber);
                });
    }

    public static String getAppVersion() {
        // Fixed string; it does not read the package version.
        return "6.0.0";
    }

    private static void storeDeviceId(String id) {
        SharedPreferences preferences = Application.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("device_id", id);
        editor.apply();
    }

    /**
     * Returns null without building anything when the context is null, belongs to a finishing
     * activity, or the error is a PosExceptionExposedToUser. Otherwise DialogFactory builds a
     * message dialog from toErrorMessage.
     */
    public static Dialog showErrorDialog(Throwable error, Context context) {
        if (context == null) {
            AppLogger.warn(LOG_TAG, "no context to show error in dialog");
            return null;
        }
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return null;
        }
        if (error instanceof PosExceptionExposedToUser) {
            return null;
        }
        ErrorMessage errorMessage = toErrorMessage(error, context);
        return DialogFactory.createMessageDialog(context, errorMessage.title, errorMessage.message);
    }

    public static Dialog showErrorDialogForFragment(Throwable error, BaseFragment f) {
        // The dialog is shown only when the fragment reports hasView.
        if (f.hasView()) {
            return showErrorDialog(error, f.getContext());
        }
        return null;
    }

    public static void showError(Throwable error) {
        // If no activity is in the foreground, the null context makes showErrorDialog log a
        // warning and do nothing.
        Activity foregroundActivity = Application.getInstance().getForegroundActivity();
        showErrorDialog(error, foregroundActivity);
    }

    public static void showErrorMessage(Throwable error, FragmentActivity context) {
        // Shows the same converted text as a long toast instead of a dialog.
        String text = ApiHelper.toErrorMessage(error, context).toText();
        ToastUtils.showLongToastText(context, text);
    }

}
