/*
 * Turns AppModule.provideCommonApi into Provider<AppSettingsSource> and checks the result for
 * null.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.common.network.AppSettingsSource;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesCommonApiFactory implements Provider<AppSettingsSource> {

    private final AppModule module;

    public ProvidesCommonApiFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesCommonApiFactory create(AppModule module) {
        return new ProvidesCommonApiFactory(module);
    }

    public static AppSettingsSource provideCommonApi(AppModule module) {
        AppSettingsSource appSettingsSource = module.provideCommonApi();
        Preconditions.checkNotNull(appSettingsSource, "Cannot return null from a non-@Nullable @Provides method");
        return appSettingsSource;
    }

    /**
     * Each call asks the module again; the component's DoubleCheck wrapper is what makes
     * getAppSettingsSource return a single AppSettingsSourceImpl.
     */
    @Override // javax.inject.Provider
    public AppSettingsSource get() {
        return provideCommonApi(this.module);
    }
}
