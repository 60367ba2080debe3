/*
 * Exposes AppModule.provideCatalogRouter as a Provider of RegionSettings and refuses a null
 * result.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.common.application.factories.config.regions.RegionSettings;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesCatalogRouterFactory implements Provider<RegionSettings> {

    private final AppModule module;

    public ProvidesCatalogRouterFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesCatalogRouterFactory create(AppModule module) {
        return new ProvidesCatalogRouterFactory(module);
    }

    /**
     * getRegionSettings calls this static form directly, bypassing any cache, so with the default
     * module every call returns a new RussiaRegion.
     */
    public static RegionSettings provideCatalogRouter(AppModule module) {
        RegionSettings regionSettings = module.provideCatalogRouter();
        Preconditions.checkNotNull(regionSettings, "Cannot return null from a non-@Nullable @Provides method");
        return regionSettings;
    }

    @Override // javax.inject.Provider
    public RegionSettings get() {
        return provideCatalogRouter(this.module);
    }
}
