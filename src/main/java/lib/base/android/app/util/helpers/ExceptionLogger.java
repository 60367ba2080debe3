/*
 * Forwards each throwable unchanged to AppLogger.logException; nothing is thrown or filtered here.
 */
package lib.base.android.app.util.helpers;

import app.common.util.AppLogger;

/**
 * Reports exceptions that are handled but worth knowing about.
 */
public class ExceptionLogger {

    public static void log(Throwable throwable) {
        AppLogger.logException(throwable);
    }
}
