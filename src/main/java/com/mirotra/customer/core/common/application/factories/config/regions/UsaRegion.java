/*
 * Another US region with the same Country.USA codes as UsaLegacyRegion; tax, item limit and
 * distance are taken from RussiaRegion.
 */
package com.mirotra.customer.core.common.application.factories.config.regions;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Settings for USA
 */
public class UsaRegion extends RussiaRegion {
    @Override
    public String getCountryCode() {
        return Country.USA.code;
    }

    @Override
    public String getCountryIsoCode() {
        return Country.USA.code;
    }
}
