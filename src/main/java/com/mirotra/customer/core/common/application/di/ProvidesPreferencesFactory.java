/*
 * Adapts AppModule.providePreferences to Provider<StoreRepository> with a not-null check.
 */
package com.mirotra.customer.core.common.application.di;

import app.data.store.StoreRepository;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesPreferencesFactory implements Provider<StoreRepository> {

    private final AppModule module;

    public ProvidesPreferencesFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesPreferencesFactory create(AppModule module) {
        return new ProvidesPreferencesFactory(module);
    }

    /**
     * Its name differs from the module's providePreferences; both get() and the component's
     * DoubleCheck wrapper reach the module only through this method.
     */
    public static StoreRepository provideChecked(AppModule module) {
        StoreRepository storeRepository = module.providePreferences();
        Preconditions.checkNotNull(storeRepository, "Cannot return null from a non-@Nullable @Provides method");
        return storeRepository;
    }

    @Override // javax.inject.Provider
    public StoreRepository get() {
        return provideChecked(this.module);
    }
}
