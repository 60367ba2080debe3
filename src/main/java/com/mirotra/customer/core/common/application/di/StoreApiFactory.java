/*
 * Supplies StoresService from AppModule.provideStoreApi; this class keeps no instance of its own,
 * so get and provideStoreApi return whatever the module gives on each call.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.store.network.StoresService;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StoreApiFactory implements Provider<StoresService> {

    private final AppModule component;

    public StoreApiFactory(AppModule component) {
        this.component = component;
    }

    public static StoreApiFactory create(AppModule component) {
        return new StoreApiFactory(component);
    }

    public static StoresService provideStoreApi(AppModule instance) {
        // checkNotNull rejects a null service with NullPointerException before it reaches any
        // injection site.
        return Preconditions.checkNotNull(instance.provideStoreApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public StoresService get() {
        return provideStoreApi(component);
    }
}
