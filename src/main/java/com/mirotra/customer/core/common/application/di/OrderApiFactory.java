/*
 * Hands OrderNetworkService instances to the injection graph, reading them from
 * AppModule.provideOrderApi each time get or the static provideOrderApi is called.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.order.network.OrderNetworkService;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class OrderApiFactory implements Provider<OrderNetworkService> {

    private final AppModule component;

    public OrderApiFactory(AppModule component) {
        this.component = component;
    }

    public static OrderApiFactory create(AppModule component) {
        return new OrderApiFactory(component);
    }

    public static OrderNetworkService provideOrderApi(AppModule instance) {
        // Preconditions turns a null from the module into a NullPointerException carrying this
        // message, so callers never receive null.
        return Preconditions.checkNotNull(instance.provideOrderApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OrderNetworkService get() {
        return provideOrderApi(component);
    }
}
