/*
 * Exposes AppModule.providePromoApi as a Provider of PromoRepository: create or the constructor
 * captures the module, and get delegates to the static providePromoApi.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.promo.network.PromoRepository;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PromoApiFactory implements Provider<PromoRepository> {

    private final AppModule component;

    public PromoApiFactory(AppModule component) {
        this.component = component;
    }

    public static PromoApiFactory create(AppModule component) {
        return new PromoApiFactory(component);
    }

    public static PromoRepository providePromoApi(AppModule instance) {
        // The module is asked on every call; a null reply throws NullPointerException instead of
        // being returned.
        return Preconditions.checkNotNull(instance.providePromoApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public PromoRepository get() {
        return providePromoApi(component);
    }
}
