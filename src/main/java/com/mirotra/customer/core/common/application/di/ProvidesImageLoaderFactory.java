/*
 * Adapts AppModule.provideImageLoader to Provider<OrderVoFactory> and rejects a null result.
 */
package com.mirotra.customer.core.common.application.di;

import app.order.model.OrderVoFactory;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesImageLoaderFactory implements Provider<OrderVoFactory> {

    private final AppModule module;

    public ProvidesImageLoaderFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesImageLoaderFactory create(AppModule module) {
        return new ProvidesImageLoaderFactory(module);
    }

    /**
     * getOrderVoFactory uses this static method without a cache, so with the default module each
     * call gives a new OrderModelMapper.
     */
    public static OrderVoFactory provideImageLoader(AppModule module) {
        OrderVoFactory orderVoFactory = module.provideImageLoader();
        Preconditions.checkNotNull(orderVoFactory, "Cannot return null from a non-@Nullable @Provides method");
        return orderVoFactory;
    }

    @Override // javax.inject.Provider
    public OrderVoFactory get() {
        return provideImageLoader(this.module);
    }
}
