/*
 * Keeps the signed-in account in one private SharedPreferences file under fixed keys, with user
 * data under a prefix, so a single clear() wipes everything. addAccount writes the name and the
 * tokens together; saveTokens and the user-data calls work only once a name is stored.
 * refreshSession checks the stored refresh token and its expiry before asking the server, and maps
 * the server's rejection codes to false, so callers can tell a dead session from a passing
 * failure. logout clears local state whatever the server's answer turns out to be.
 */
package com.mirotra.customer.core.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.analytics.Analytics;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.Preferences;

import com.mirotra.customer.core.auth.account.AccountData;
import com.mirotra.customer.core.auth.error.RefreshTokenMissingError;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.services.PushTokenRemoveService;

import rx.Observable;

import java.util.Date;

/**
 * The signed-in customer account, named by the phone number it signed in with. The app keeps at
 * most one account: its name, its token pair with their expiry dates and its user data (profile,
 * saved cards, ...) live in the private "account" preferences and are all dropped on logout.
 */
public class PosAccount extends Account {

    public static final String ACCOUNT_TYPE = "com.mirotra.customer";

    private static final String LOG_TAG = "PosAccount";
    private static final String PREFS_NAME = "account";
    private static final String KEY_NAME = "account_name";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ACCESS_EXPIRY = "access_token_expiry";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_REFRESH_EXPIRY = "refresh_token_expiry";
    /**
     * Keeps user-data keys apart from the name and token keys; for example, the user key
     * "access_token" is stored as "user_data.access_token".
     */
    private static final String USER_DATA_PREFIX = "user_data.";

    public PosAccount(String name) {
        super(name, ACCOUNT_TYPE);
    }

    /**
     * Replaces any stored account, with its user data, by this one.
     */
    public static synchronized void addAccount(Account account, AccountData accountData, Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // Clearing first drops the previous account's tokens and user data, so nothing from it
        // survives the switch.
        editor.clear();
        editor.putString(KEY_NAME, account.name);
        putTokens(editor, accountData);
        // commit writes synchronously, so a read right after this call, such as isLogged, already
        // sees the new account.
        editor.commit();
    }

    /**
     * Returns null when no account is stored.
     */
    public static Account getAccount(Context context) {
        String name = preferences(context).getString(KEY_NAME, null);
        // An empty name is treated the same as a missing one.
        return TextUtils.isEmpty(name) ? null : new PosAccount(name);
    }

    public static boolean isLogged() {
        // Both are required: a stored name whose access token is null or empty counts as logged
        // out.
        return getAccount(Application.getInstance()) != null && !TextUtils.isEmpty(getToken());
    }

    /**
     * The access token, or null without an account.
     */
    public static String getToken() {
        // Reads the key without checking for an account; after logout the file is cleared, so this
        // gives null.
        return preferences().getString(KEY_ACCESS_TOKEN, null);
    }

    public static String getAuthToken() {
        return getToken();
    }

    public static String getRefreshToken() {
        return preferences().getString(KEY_REFRESH_TOKEN, null);
    }

    public static Date getRefreshTokenExpiry() {
        return readDate(preferences(), KEY_REFRESH_EXPIRY);
    }

    /**
     * Stores a refreshed token pair for the current account; without an account nothing is
     * stored.
     */
    public static synchronized void saveTokens(AccountData accountData) {
        // Keeps tokens that arrive after a logout from being written, which would leave tokens
        // with no account name.
        if (getAccount(Application.getInstance()) == null) {
            AppLogger.warn(LOG_TAG, "tokens received without an account");
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        putTokens(editor, accountData);
        editor.commit();
    }

    public static String getUserData(String key) throws PosAccountNotExistsException {
        if (getAccount(Application.getInstance()) == null) {
            throw new PosAccountNotExistsException();
        }
        // Null for a key that was never set.
        return preferences().getString(USER_DATA_PREFIX + key, null);
    }

    /**
     * A null value removes the key.
     */
    public static synchronized void setUserData(String key, String value) throws PosAccountNotExistsException {
        if (getAccount(Application.getInstance()) == null) {
            throw new PosAccountNotExistsException();
        }
        SharedPreferences.Editor editor = preferences().edit();
        if (value == null) {
            editor.remove(USER_DATA_PREFIX + key);
        } else {
            editor.putString(USER_DATA_PREFIX + key, value);
        }
        editor.commit();
    }

    /**
     * Renews the token pair with the refresh token. Emits true when the session is renewed and
     * false when the server no longer accepts the refresh token or it has expired; without a
     * refresh token it fails with RefreshTokenMissingError, and network failures pass through.
     */
    public static Observable<Boolean> refreshSession() {
        // Deferred so the token and its expiry are read when a subscriber arrives, not when the
        // Observable is built.
        return Observable.defer(() -> {
            if (TextUtils.isEmpty(getRefreshToken())) {
                return Observable.error(new RefreshTokenMissingError());
            }
            Date expiry = getRefreshTokenExpiry();
            // An expiry equal to now counts as expired: an expiry of 1000 with a clock of 1000
            // gives false with no network call. A missing expiry means the server is asked.
            if (expiry != null && expiry.getTime() <= System.currentTimeMillis()) {
                return Observable.just(false);
            }
            return ApiHelper.refreshAuthToken()
                    .map(response -> response.result != null && !TextUtils.isEmpty(response.result.accessToken))
                    .onErrorResumeNext(error -> {
                        if (error instanceof PosErrorContainer) {
                            PosErrorContainer container = (PosErrorContainer) error;
                            // Only these three codes mean the session was rejected; any other
                            // server error, and any network error, reaches the subscriber.
                            if (container.hasError(ErrorCode.INVALID_REFRESH_TOKEN)
                                    || container.hasError(ErrorCode.LOGIN_FAILED)
                                    || container.hasError(ErrorCode.USER_NOT_LOGGED_IN)) {
                                return Observable.just(false);
                            }
                        }
                        return Observable.error(error);
                    });
        });
    }

    /**
     * Tells the server to end the session, then drops the account and its data here at once,
     * whatever the server answers, and the push token with the Firebase instance id.
     */
    public static synchronized void logout() {
        // The server is told only when there is an access token to end.
        if (!TextUtils.isEmpty(getToken())) {
            Application.getComponent().getAuthApi().logout()
                    .subscribe(result -> AppLogger.info(LOG_TAG, "logged out on the server"),
                            error -> AppLogger.warn(LOG_TAG, "logout request failed: " + error));
        }
        // Removes the name, the tokens and all user data in one step, so isLogged is false as soon
        // as this returns.
        preferences().edit().clear().commit();
        // The card id lives in the general Preferences, outside this file, so it needs its own
        // removal.
        Preferences.remove("card_id");
        Application.getInstance().startService(new Intent(Application.getInstance(), PushTokenRemoveService.class));
        Analytics.logSignOut();
    }

    /**
     * Logs out and restarts the main screen from the given activity, so no screen of the old
     * session stays open.
     */
    public static void logoutWithCallback(Activity activity) {
        logout();
        ActivityLauncher.openMainClearTop(activity);
    }

    private static void putTokens(SharedPreferences.Editor editor, AccountData accountData) {
        editor.putString(KEY_ACCESS_TOKEN, accountData.accessToken);
        editor.putString(KEY_REFRESH_TOKEN, accountData.refreshToken);
        putDate(editor, KEY_ACCESS_EXPIRY, accountData.accessExpiry);
        putDate(editor, KEY_REFRESH_EXPIRY, accountData.refreshExpiry);
    }

    private static void putDate(SharedPreferences.Editor editor, String key, Date date) {
        // A null date removes the key, so readDate later returns null instead of a stale value.
        if (date == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, date.getTime());
        }
    }

    private static Date readDate(SharedPreferences preferences, String key) {
        // The contains check matters because the default 0 would otherwise read as a date at the
        // epoch.
        return preferences.contains(key) ? new Date(preferences.getLong(key, 0)) : null;
    }

    private static SharedPreferences preferences() {
        return preferences(Application.getInstance());
    }

    private static SharedPreferences preferences(Context context) {
        // Uses the application context, so every caller's context maps to the same file and no
        // activity is held.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
