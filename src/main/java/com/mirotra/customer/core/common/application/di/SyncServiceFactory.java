/*
 * Provider of OrderModel that reads it from AppModule.provideSharedData; get passes the stored
 * module to the static provideSyncService.
 */
package com.mirotra.customer.core.common.application.di;

import app.order.local.OrderModel;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SyncServiceFactory implements Provider<OrderModel> {

    private final AppModule component;

    public SyncServiceFactory(AppModule component) {
        this.component = component;
    }

    public static SyncServiceFactory create(AppModule component) {
        return new SyncServiceFactory(component);
    }

    public static OrderModel provideSyncService(AppModule instance) {
        // Each call reaches the module again; a null OrderModel throws NullPointerException with
        // the message given.
        return Preconditions.checkNotNull(instance.provideSharedData(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OrderModel get() {
        return provideSyncService(component);
    }
}
