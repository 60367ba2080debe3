/*
 * Each getter fetches the settings from the application component's AppState at call time. Nothing
 * is cached here, so callers always see what AppState holds right now. Points hiding and the time
 * difference are read from AppState itself rather than from its settings object.
 */
package app.common.util;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.CustomerAppSettings;

/**
 * Static reads of the customer app settings that AppState loaded for the tenant.
 */
public class AppSettings {

    private static CustomerAppSettings settings() {
        return Application.getComponent().getAppState().getSettings();
    }

    public static boolean getShowNews() {
        return settings().getShowNews();
    }

    public static boolean getShowHomeScreen() {
        return settings().getShowHomeScreen();
    }

    public static boolean getHidePromoTitle() {
        return settings().getHidePromoTitle();
    }

    public static boolean getHidePointsLabel() {
        return settings().getHidePointsLabel();
    }

    public static boolean isPointsHidden() {
        return Application.getComponent().getAppState().isPointsHidden();
    }

    /**
     * At least one column, also when the server sends none.
     */
    public static int getColumnsInMenu() {
        // For example, 0 or -2 from the server become 1, while 3 stays 3.
        return Math.max(1, settings().getColumnsInMenu());
    }

    public static boolean getInlineWeightAndModifiers() {
        return settings().getInlineWeightAndModifiers();
    }

    public static boolean isModifiersEnabled() {
        return settings().isModifiersEnabled();
    }

    public static boolean getStoreQrMode() {
        return settings().getStoreQrMode();
    }

    public static long getTimeDifference() {
        return Application.getComponent().getAppState().getTimeDifference();
    }
}
