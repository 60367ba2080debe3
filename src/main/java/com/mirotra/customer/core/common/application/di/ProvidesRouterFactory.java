/*
 * Adapts AppModule.provideRouter to Provider<EndpointConfig> and rejects null.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.common.application.factories.config.endpoints.EndpointConfig;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesRouterFactory implements Provider<EndpointConfig> {

    private final AppModule module;

    public ProvidesRouterFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesRouterFactory create(AppModule module) {
        return new ProvidesRouterFactory(module);
    }

    /**
     * getEndpointConfig calls this static method each time with no caching, so every caller gets
     * its own DefaultEndpointConfig from the default module.
     */
    public static EndpointConfig provideRouter(AppModule module) {
        EndpointConfig endpointConfig = module.provideRouter();
        Preconditions.checkNotNull(endpointConfig, "Cannot return null from a non-@Nullable @Provides method");
        return endpointConfig;
    }

    @Override // javax.inject.Provider
    public EndpointConfig get() {
        return provideRouter(this.module);
    }
}
