/*
 * Indian settings that differ from RussiaRegion only in returning Country.INDIA's code from both
 * country-code getters.
 */
package com.mirotra.customer.core.common.application.factories.config.regions;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Settings for India
 */
public final class IndiaRegion extends RussiaRegion {
    @Override
    public String getCountryCode() {
        return Country.INDIA.code;
    }

    @Override
    public String getCountryIsoCode() {
        return Country.INDIA.code;
    }
}
