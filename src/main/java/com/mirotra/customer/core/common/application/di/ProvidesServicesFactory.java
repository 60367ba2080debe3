/*
 * Adapts AppModule.provideServices to Provider<TenantProvider> with a null check.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.common.services.TenantProvider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesServicesFactory implements Provider<TenantProvider> {

    private final AppModule module;

    public ProvidesServicesFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesServicesFactory create(AppModule module) {
        return new ProvidesServicesFactory(module);
    }

    public static TenantProvider provideServices(AppModule module) {
        TenantProvider tenantProvider = module.provideServices();
        Preconditions.checkNotNull(tenantProvider, "Cannot return null from a non-@Nullable @Provides method");
        return tenantProvider;
    }

    /**
     * Runs once per component: initialize wraps this factory in DoubleCheck, and getTenantProvider
     * then keeps returning the first DefaultTenantProvider.
     */
    @Override // javax.inject.Provider
    public TenantProvider get() {
        return provideServices(this.module);
    }
}
