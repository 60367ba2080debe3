/*
 * Adapts AppModule.provideLocationApi to Provider<LocationGeocoder>; a null from the module ends
 * in a NullPointerException.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.common.location.network.LocationGeocoder;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesLocationApiFactory implements Provider<LocationGeocoder> {

    private final AppModule module;

    public ProvidesLocationApiFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesLocationApiFactory create(AppModule module) {
        return new ProvidesLocationApiFactory(module);
    }

    public static LocationGeocoder provideLocationApi(AppModule module) {
        LocationGeocoder locationGeocoder = module.provideLocationApi();
        Preconditions.checkNotNull(locationGeocoder, "Cannot return null from a non-@Nullable @Provides method");
        return locationGeocoder;
    }

    /**
     * DaggerAppComponent wraps this in DoubleCheck, so getLocationApi returns the LocationGeocoder
     * built on the first call for the rest of the component's life.
     */
    @Override // javax.inject.Provider
    public LocationGeocoder get() {
        return provideLocationApi(this.module);
    }
}
