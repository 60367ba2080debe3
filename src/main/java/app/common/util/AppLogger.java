/*
 * Routes log messages to Android's logcat and to the Crashlytics breadcrumb log, depending on the
 * DEBUG and ENABLE_PUSH flags in AppConfig. Every public level method only picks a level and a tag
 * and hands off to printLog. printLog prefixes the tag with TAG_PREFIX and splits long messages
 * into MAX_CHUNK_LENGTH pieces. logException writes an error line and, when ENABLE_PUSH is set,
 * records the throwable in Crashlytics. getMemoryStats builds a text summary of device memory.
 */
package app.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mirotra.customer.core.common.application.Application;

public class AppLogger {
    public static final String TAG_PREFIX = "YUMA";
    private static final int MAX_CHUNK_LENGTH = 1000;

    /**
     * Builds the Crashlytics line in a logcat-like form: level WARN, tag "YUMA/Foo" and message
     * "x" give "W/YUMA/Foo x"; an unknown level gets '?'.
     */
    private static String formatCrashlyticsLine(int level, String tag, String msg) {
        char prefix;
        switch (level) {
            case Log.DEBUG:
                prefix = 'D';
                break;
            case Log.INFO:
                prefix = 'I';
                break;
            case Log.WARN:
                prefix = 'W';
                break;
            case Log.ERROR:
                prefix = 'E';
                break;
            case Log.ASSERT:
                prefix = 'A';
                break;
            case Log.VERBOSE:
                prefix = 'V';
                break;
            default:
                prefix = '?';
        }
        return prefix + "/" + tag + " " + msg;
    }

    /**
     * Each level has three overloads: a class supplies its simple name as tag, a message alone
     * logs under the bare prefix, and a string tag is used as given.
     */
    public static void debug(Class<?> clazz, String msg) {
        printLog(Log.DEBUG, getSimpleTag(clazz), msg);
    }

    public static void debug(String msg) {
        printLog(Log.DEBUG, null, msg);
    }

    public static void debug(String tag, String msg) {
        printLog(Log.DEBUG, tag, msg);
    }

    public static void error(Class<?> clazz, String msg) {
        printLog(Log.ERROR, getSimpleTag(clazz), msg);
    }

    public static void error(String msg) {
        printLog(Log.ERROR, null, msg);
    }

    public static void error(String tag, String msg) {
        printLog(Log.ERROR, tag, msg);
    }

    public static String getMemoryStats() {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // Any exception here, such as a missing application instance, is caught below and
            // turned into a returned message rather than thrown.
            final ActivityManager activityManager = (ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            // Dividing by 0x100000 turns bytes into whole megabytes, truncating; the second figure
            // is availMem over totalMem computed in float.
            return "Available: " + mi.availMem / 0x100000 + "MB; percentAvailable: " + mi.availMem * 1f / mi.totalMem + "%" +
                    "; memoryClass: " + activityManager.getMemoryClass() + "MB" +
                    " memoryLargeClass: " + activityManager.getLargeMemoryClass() + "MB";
        }
        catch (Exception e) {
            e.printStackTrace();
            return "Failed to get memory stats " + e;
        }
    }

    public static void info(Class<?> clazz, String msg) {
        printLog(Log.INFO, getSimpleTag(clazz), msg);
    }

    public static void info(String msg) {
        printLog(Log.INFO, null, msg);
    }

    public static void info(String tag, String msg) {
        printLog(Log.INFO, tag, msg);
    }

    public static void logException(Throwable error) {
        if (error == null) {
            return;
        }

        // Goes through error() so the exception text also reaches logcat and the Crashlytics log
        // before the throwable itself is recorded.
        error("logException : " + error);

        if (AppConfig.ENABLE_PUSH) {
            FirebaseCrashlytics.getInstance()
                    .recordException(error);
        }
    }

    private static void printLog(int level, String tag, String msg) {
        // TextUtils.isEmpty is true for null as well as "", so neither is logged.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (AppConfig.DEBUG || AppConfig.ENABLE_PUSH) {

            String tagString;
            if (TextUtils.isEmpty(tag)) {
                tagString = TAG_PREFIX;
            }
            else {
                tagString = TAG_PREFIX + "/" + tag;
            }
            // A 2500-character message runs i from 0 to 2 and yields pieces [0,1000), [1000,2000)
            // and [2000,2500); the last end is clipped to the length.
            for (int i = 0; i <= msg.length() / MAX_CHUNK_LENGTH; i++) {
                String chunk;
                int start = i * MAX_CHUNK_LENGTH;
                int end = (i + 1) * MAX_CHUNK_LENGTH;
                chunk = end > msg.length() ? msg.substring(start, msg.length()) : msg.substring(start, end);
                if (AppConfig.DEBUG) {
                    Log.println(level, tagString, chunk);
                }
                // Verbose is the lowest Android level, so this check keeps verbose pieces out of
                // Crashlytics while debug builds still print them to logcat.
                if (AppConfig.ENABLE_PUSH && level > Log.VERBOSE) {
                    FirebaseCrashlytics.getInstance()
                            .log(formatCrashlyticsLine(level, tagString, chunk));
                }
            }
        }
    }

    private static String getSimpleTag(Class<?> clazz) {
        // A null class gives a null tag, which printLog replaces with the bare prefix.
        return clazz != null ? clazz.getSimpleName() : null;
    }

    public static void verbose(Class<?> clazz, String msg) {
        printLog(Log.VERBOSE, getSimpleTag(clazz), msg);
    }

    public static void verbose(String msg) {
        printLog(Log.VERBOSE, null, msg);
    }

    public static void verbose(String tag, String msg) {
        printLog(Log.VERBOSE, tag, msg);
    }

    public static void warn(Class<?> clazz, String msg) {
        printLog(Log.WARN, getSimpleTag(clazz), msg);
    }

    public static void warn(String msg) {
        printLog(Log.WARN, null, msg);
    }

    public static void warn(String tag, String msg) {
        printLog(Log.WARN, tag, msg);
    }
}
