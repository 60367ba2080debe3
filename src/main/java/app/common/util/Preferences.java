/*
 * Static helpers that read, write and remove values in the default SharedPreferences held by the
 * application singleton. Every call fetches that store again through prefs(), so no instance is
 * kept here. Writes are applied asynchronously, except putStringSync, which commits before
 * returning.
 */
package app.common.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.mirotra.customer.core.common.application.Application;

public class Preferences {

    public static void putLong(final String key, final long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putString(final String key, final String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(final String key, final boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    @SuppressLint({
            "CommitPrefEdits", "ApplySharedPref"
    })
    public static void putStringSync(final String key, final String value) {
        // commit() writes on the calling thread, so the value is persisted before the method
        // returns; its boolean success result is ignored.
        prefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(final String key, final boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static long getLong(final String key, final int defaultValue) {
        // The int default is widened to long, so an absent key with default 0 returns 0L.
        return prefs().getLong(key, defaultValue);
    }

    public static SharedPreferences prefs() {
	return Application.getInstance().getDefaultPreferences();
    }

    @Nullable
    public static String getString(final String key, final String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    @SuppressLint({
            "CommitPrefEdits"
    })
    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
