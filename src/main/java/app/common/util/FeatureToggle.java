/*
 * Feature switch whose isEnabled always returns false, keeping guarded paths off.
 */
package app.common.util;

public class FeatureToggle {

    public static boolean isEnabled() {
        return false;
    }
}
