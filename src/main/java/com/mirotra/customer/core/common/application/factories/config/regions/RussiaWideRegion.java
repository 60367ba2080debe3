/*
 * Russian settings that keep RussiaRegion's country codes, tax flag and default distance but raise
 * the item limit.
 */
package com.mirotra.customer.core.common.application.factories.config.regions;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Settings for Russia with a higher item limit
 */
public class RussiaWideRegion extends RussiaRegion {
    @Override
    public String getCountryCode() {
        return Country.RUSSIA.code;
    }

    @Override
    public String getCountryIsoCode() {
        return Country.RUSSIA.code;
    }

    @Override
    public int getMaxItems() {
        // 250 items instead of the inherited 100.
        return 250;
    }

}
