/*
 * Uzbek settings: the country and ISO codes come from Country.UZBEKISTAN; the tax flag, item limit
 * and default distance are inherited from RussiaRegion.
 */
package com.mirotra.customer.core.common.application.factories.config.regions;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Settings for Uzbekistan
 */
public final class UzbekistanRegion extends RussiaRegion {
    @Override
    public String getCountryCode() {
        return Country.UZBEKISTAN.code;
    }

    @Override
    public String getCountryIsoCode() {
        return Country.UZBEKISTAN.code;
    }
}
