/*
 * Turns AppModule.providePaymentApi into Provider<BccKzFormRequest> with a null check.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.payment.network.BccKzFormRequest;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesPaymentApiFactory implements Provider<BccKzFormRequest> {

    private final AppModule module;

    public ProvidesPaymentApiFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesPaymentApiFactory create(AppModule module) {
        return new ProvidesPaymentApiFactory(module);
    }

    public static BccKzFormRequest providePaymentApi(AppModule module) {
        BccKzFormRequest bccKzFormRequest = module.providePaymentApi();
        Preconditions.checkNotNull(bccKzFormRequest, "Cannot return null from a non-@Nullable @Provides method");
        return bccKzFormRequest;
    }

    /**
     * Each call builds a new BccKzFormRequest from the default module; getPaymentApi only sees the
     * first one, because the component caches it through DoubleCheck.
     */
    @Override // javax.inject.Provider
    public BccKzFormRequest get() {
        return providePaymentApi(this.module);
    }
}
