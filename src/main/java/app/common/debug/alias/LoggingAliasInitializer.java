/*
 * Only forwards the context to TrackerWrapper.initialize and holds no state, so each call reaches
 * the tracker again.
 */
package app.common.debug.alias;

import android.content.Context;

import app.analytics.tracker.TrackerWrapper;

/**
 * Starts the event tracker session; called once from Application.onCreate when
 * AppConfig.ENABLE_LOGGING_ALIAS is set.
 */
public class LoggingAliasInitializer {

    public static void initialize(Context context) {
        TrackerWrapper.initialize(context);
    }
}
