/*
 * Australian settings: both country codes come from Country.AUSTRALIA, while the tax, item-limit
 * and default-distance values are inherited unchanged from RussiaRegion.
 */
package com.mirotra.customer.core.common.application.factories.config.regions;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Settings for Australia
 */
public class AustraliaRegion extends RussiaRegion {
    @Override
    public String getCountryCode() {
        return Country.AUSTRALIA.code;
    }

    @Override
    public String getCountryIsoCode() {
        return Country.AUSTRALIA.code;
    }
}
