/*
 * Keeps the passcode lock settings in static fields shared by the whole app, and checks an entered
 * code against the stored hash. loadLockState fills the fields from preferences and saveLockState
 * writes them back, so changes to the fields outlast the process only once saveLockState runs.
 * sessionUnlocked is never stored, so it is false at each process start.
 */
package app.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.common.helpers.CollectionUtils;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * Passcode lock state of the app. The passcode itself is never kept: passcodeHash is the hex
 * SHA-256 of salt + passcode + salt, with a 16-byte passcodeSalt. An empty hash means no passcode
 * is set. The state lives in the "passcode" preferences between runs.
 */
public class PasscodeLock {

    /**
     * Auto-lock intervals with their labels; getByMsInterval maps a stored interval back to one,
     * so 300000 gives FIVE_MINUTES and a stored 0 gives null.
     */
    public enum LockTimeout {
        ONE_MINUTE(TimeUnit.MINUTES.toMillis(1), R.string.passcode_autolock_1_minute),
        FIVE_MINUTES(TimeUnit.MINUTES.toMillis(5), R.string.passcode_autolock_5_minutes),
        FIFTEEN_MINUTES(TimeUnit.MINUTES.toMillis(15), R.string.passcode_autolock_15_minutes),
        ONE_HOUR(TimeUnit.HOURS.toMillis(1), R.string.passcode_autolock_1_hour);

        public final long msValue;
        public final int labelRes;

        LockTimeout(long msValue, int labelRes) {
            this.msValue = msValue;
            this.labelRes = labelRes;
        }

        /**
         * Returns null when no timeout has exactly this interval.
         */
        public static LockTimeout getByMsInterval(long msInterval) {
            for (LockTimeout timeout : values()) {
                if (timeout.msValue == msInterval) {
                    return timeout;
                }
            }
            return null;
        }
    }

    private static final String PREFS_NAME = "passcode";
    private static final String KEY_HASH = "passcode_hash";
    private static final String KEY_SALT = "passcode_salt";
    private static final String KEY_APP_LOCKED = "app_locked";
    private static final String KEY_AUTO_LOCK = "auto_lock_ms";
    private static final String KEY_LAST_PAUSE = "last_pause_time";
    private static final int SALT_LENGTH = 16;

    public static String passcodeHash = "";
    public static byte[] passcodeSalt;
    public static boolean appLocked;
    public static boolean sessionUnlocked;
    public static long autoLockInMs;
    public static long lastPauseTime;

    /**
     * True when a passcode is set and the code hashes to it with the stored salt.
     */
    public static boolean verifyPasscode(String passcode) {
        // A missing hash, code or salt, or a salt of any other length, fails verification instead
        // of throwing.
        if (TextUtils.isEmpty(passcodeHash) || passcode == null || passcodeSalt == null || passcodeSalt.length != SALT_LENGTH) {
            return false;
        }
        byte[] passcodeBytes = passcode.getBytes(Charset.forName("UTF-8"));
        // For the code "1234" (4 UTF-8 bytes) the buffer is 36 bytes: salt at 0 to 15, code at 16
        // to 19, and the salt again at 20 to 35.
        byte[] salted = new byte[passcodeBytes.length + 2 * SALT_LENGTH];
        System.arraycopy(passcodeSalt, 0, salted, 0, SALT_LENGTH);
        System.arraycopy(passcodeBytes, 0, salted, SALT_LENGTH, passcodeBytes.length);
        System.arraycopy(passcodeSalt, 0, salted, SALT_LENGTH + passcodeBytes.length, SALT_LENGTH);
        return passcodeHash.equals(CollectionUtils.encodeBytes(CollectionUtils.digest(salted, 0, salted.length)));
    }

    public static void saveLockState() {
        SharedPreferences.Editor editor = preferences().edit();
        // A null hash is stored as empty, which loadLockState reads back as no passcode set.
        editor.putString(KEY_HASH, passcodeHash != null ? passcodeHash : "");
        if (passcodeSalt != null) {
            // NO_WRAP here and in loadLockState keeps the salt on one line and decodes it back to
            // the same bytes.
            editor.putString(KEY_SALT, Base64.encodeToString(passcodeSalt, Base64.NO_WRAP));
        } else {
            // Removing the key makes loadLockState read the salt back as null.
            editor.remove(KEY_SALT);
        }
        editor.putBoolean(KEY_APP_LOCKED, appLocked);
        editor.putLong(KEY_AUTO_LOCK, autoLockInMs);
        editor.putLong(KEY_LAST_PAUSE, lastPauseTime);
        // apply writes to disk in the background; the new values are already visible to readers of
        // these preferences in this process.
        editor.apply();
    }

    public static void loadLockState() {
        SharedPreferences preferences = preferences();
        // Defaults when nothing is stored: no passcode, unlocked, no auto-lock interval and no
        // pause time.
        passcodeHash = preferences.getString(KEY_HASH, "");
        String salt = preferences.getString(KEY_SALT, null);
        passcodeSalt = salt != null ? Base64.decode(salt, Base64.NO_WRAP) : null;
        appLocked = preferences.getBoolean(KEY_APP_LOCKED, false);
        autoLockInMs = preferences.getLong(KEY_AUTO_LOCK, 0);
        lastPauseTime = preferences.getLong(KEY_LAST_PAUSE, 0);
    }

    private static SharedPreferences preferences() {
        return Application.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
