package com.mirotra.customer.core.common.application.factories.config.regions;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Settings for Russia
 */
public class RussiaRegion implements RegionSettings {
    @Override
    public String getCountryCode() {
        return Country.RUSSIA.code;
    }

    @Override
    public String getCountryIsoCode() {
        return Country.RUSSIA.code;
    }

    @Override
    public boolean isTaxIncluded() {
        // Prices are treated as not including tax unless a subclass overrides this.
        return false;
    }

    @Override
    public int getMaxItems() {
        // Default limit that every subclass inherits except RussiaWideRegion.
        return 100;
    }
}
