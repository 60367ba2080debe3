package com.mirotra.customer.core.common.application.factories.config.regions;

import app.store.model.StoreFilter;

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

    @Override
    public int getDefaultDistance() {
        // The largest radius, which the store filter treats as no distance limit.
        return StoreFilter.MAX_DISTANCE;
    }
}
