/*
 * Only forwards the context to FirebaseEventLogger.initialize and holds no state, so each call
 * reaches the logger again.
 */
package app.common.debug.logging;

import android.content.Context;

import app.analytics.firebase.FirebaseEventLogger;

/**
 * Starts the Firebase event logger; called once from Application.onCreate when
 * AppConfig.ENABLE_LOGGING is set.
 */
public class LoggingInitializer {

    public static void initialize(Context context) {
        FirebaseEventLogger.initialize(context);
    }
}
