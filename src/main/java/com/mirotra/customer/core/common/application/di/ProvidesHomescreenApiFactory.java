/*
 * Adapts AppModule.provideHomescreenApi to Provider<HomeScreenRepository> and throws a
 * NullPointerException with the fixed message when the module returns null.
 */
package com.mirotra.customer.core.common.application.di;

import app.location.HomeScreenRepository;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesHomescreenApiFactory implements Provider<HomeScreenRepository> {

    private final AppModule module;

    public ProvidesHomescreenApiFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesHomescreenApiFactory create(AppModule module) {
        return new ProvidesHomescreenApiFactory(module);
    }

    public static HomeScreenRepository provideHomescreenApi(AppModule module) {
        HomeScreenRepository homeScreenRepository = module.provideHomescreenApi();
        Preconditions.checkNotNull(homeScreenRepository, "Cannot return null from a non-@Nullable @Provides method");
        return homeScreenRepository;
    }

    /**
     * Called at most once per component through the DoubleCheck wrapper behind getHomescreenApi;
     * called directly, it yields a new HomeScreenRepository each time.
     */
    @Override // javax.inject.Provider
    public HomeScreenRepository get() {
        return provideHomescreenApi(this.module);
    }
}
