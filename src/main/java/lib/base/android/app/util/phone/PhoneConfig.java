/*
 * Reads the country code from the region settings held by the application component on every call,
 * with nothing cached here.
 */
package lib.base.android.app.util.phone;

import android.text.TextUtils;

import com.mirotra.customer.core.common.application.Application;

/**
 * Phone number settings that follow the app's region.
 */
public class PhoneConfig {

    /**
     * True when the region names no single country, so the user picks the country of the number.
     */
    public static boolean isMultiCountry() {
        return TextUtils.isEmpty(Application.getComponent().getRegionSettings().getCountryCode());
    }
}
