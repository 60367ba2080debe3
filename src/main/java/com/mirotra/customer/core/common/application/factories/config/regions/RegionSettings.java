package com.mirotra.customer.core.common.application.factories.config.regions;

/**
 * Region dependent configuration of the app
 */
public interface RegionSettings {
    /**
     * Both code getters return the same Country code in every shown implementation.
     */
    String getCountryCode();

    boolean isTaxIncluded();

    /**
     * Upper limit on item count; 100 by default, 250 in RussiaWideRegion.
     */
    int getMaxItems();

    String getCountryIsoCode();

    /**
     * Search radius a new store filter starts with, in the units the distance filter uses.
     */
    int getDefaultDistance();
}
