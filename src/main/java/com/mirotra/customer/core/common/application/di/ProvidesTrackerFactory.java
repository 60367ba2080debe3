/*
 * Adapts AppModule.provideTracker to Provider<RestaurantLayouts> and rejects null.
 */
package com.mirotra.customer.core.common.application.di;

import app.ui.restaurant.layout.RestaurantLayouts;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesTrackerFactory implements Provider<RestaurantLayouts> {

    private final AppModule module;

    public ProvidesTrackerFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesTrackerFactory create(AppModule module) {
        return new ProvidesTrackerFactory(module);
    }

    /**
     * getRestaurantLayouts calls this directly and caches nothing, so with the default module each
     * call returns a new RestaurantLayouts.
     */
    public static RestaurantLayouts provideTracker(AppModule module) {
        RestaurantLayouts restaurantLayouts = module.provideTracker();
        Preconditions.checkNotNull(restaurantLayouts, "Cannot return null from a non-@Nullable @Provides method");
        return restaurantLayouts;
    }

    @Override // javax.inject.Provider
    public RestaurantLayouts get() {
        return provideTracker(this.module);
    }
}
