/*
 * Adapts AppModule.provideCoreState to Provider<StoreFilterManager> with a not-null check on the
 * module's result.
 */
package com.mirotra.customer.core.common.application.di;

import app.data.store.StoreFilterManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesCoreStateFactory implements Provider<StoreFilterManager> {

    private final AppModule module;

    public ProvidesCoreStateFactory(AppModule module) {
        this.module = module;
    }

    /**
     * The component wraps the instance made here in DoubleCheck, which gives getStoreFilterManager
     * one StoreFilterManager per component.
     */
    public static ProvidesCoreStateFactory create(AppModule module) {
        return new ProvidesCoreStateFactory(module);
    }

    public static StoreFilterManager provideCoreState(AppModule module) {
        StoreFilterManager storeFilterManager = module.provideCoreState();
        Preconditions.checkNotNull(storeFilterManager, "Cannot return null from a non-@Nullable @Provides method");
        return storeFilterManager;
    }

    @Override // javax.inject.Provider
    public StoreFilterManager get() {
        return provideCoreState(this.module);
    }
}
