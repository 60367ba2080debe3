/*
 * Wraps AppModule.provideAnalytics as a Provider of OrderRowLayout and rejects a null result with
 * a NullPointerException.
 */
package com.mirotra.customer.core.common.application.di;

import app.orders.row.OrderRowLayout;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesAnalyticsFactory implements Provider<OrderRowLayout> {

    private final AppModule module;

    public ProvidesAnalyticsFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesAnalyticsFactory create(AppModule module) {
        return new ProvidesAnalyticsFactory(module);
    }

    /**
     * DaggerAppComponent.getOrderRowLayout calls this static method on every request without
     * caching, so each caller gets a new OrderRowLayout.
     */
    public static OrderRowLayout provideAnalytics(AppModule module) {
        OrderRowLayout orderRowLayout = module.provideAnalytics();
        Preconditions.checkNotNull(orderRowLayout, "Cannot return null from a non-@Nullable @Provides method");
        return orderRowLayout;
    }

    @Override // javax.inject.Provider
    public OrderRowLayout get() {
        return provideAnalytics(this.module);
    }
}
