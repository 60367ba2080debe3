/*
 * Adapts AppModule.providePaymentCardApi to Provider<CardstreamFormRequest>, which lets the
 * component cache it.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.payment.network.CardstreamFormRequest;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesPaymentCardApiFactory implements Provider<CardstreamFormRequest> {

    private final AppModule module;

    public ProvidesPaymentCardApiFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesPaymentCardApiFactory create(AppModule module) {
        return new ProvidesPaymentCardApiFactory(module);
    }

    /**
     * Throws a NullPointerException with the fixed message if an overriding module returns null.
     * Otherwise it returns the CardstreamFormRequest as built, and getPaymentCardApi reuses the
     * first one.
     */
    public static CardstreamFormRequest providePaymentCardApi(AppModule module) {
        CardstreamFormRequest cardstreamFormRequest = module.providePaymentCardApi();
        Preconditions.checkNotNull(cardstreamFormRequest, "Cannot return null from a non-@Nullable @Provides method");
        return cardstreamFormRequest;
    }

    @Override // javax.inject.Provider
    public CardstreamFormRequest get() {
        return providePaymentCardApi(this.module);
    }
}
