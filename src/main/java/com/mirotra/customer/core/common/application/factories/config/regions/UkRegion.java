/*
 * British settings: both country-code getters return Country.GREAT_BRITAIN's code; all other
 * values, such as the 100-item limit, are inherited from RussiaRegion.
 */
package com.mirotra.customer.core.common.application.factories.config.regions;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Settings for Great Britain
 */
public final class UkRegion extends RussiaRegion {
    @Override
    public String getCountryCode() {
        return Country.GREAT_BRITAIN.code;
    }

    @Override
    public String getCountryIsoCode() {
        return Country.GREAT_BRITAIN.code;
    }
}
