/*
 * Irish settings: the country and ISO codes both come from Country.IRELAND; tax exclusion, the
 * 100-item limit and the maximum default distance come from RussiaRegion.
 */
package com.mirotra.customer.core.common.application.factories.config.regions;

import com.mirotra.customer.core.common.misc.Country;

/**
 * Settings for Ireland
 */
public final class IrelandRegion extends RussiaRegion {
    @Override
    public String getCountryCode() {
        return Country.IRELAND.code;
    }

    @Override
    public String getCountryIsoCode() {
        return Country.IRELAND.code;
    }
}
