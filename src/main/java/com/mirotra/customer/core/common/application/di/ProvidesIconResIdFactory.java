/*
 * Exposes AppModule.provideIconResId as Provider<Integer>.
 */
package com.mirotra.customer.core.common.application.di;

import javax.inject.Provider;

public final class ProvidesIconResIdFactory implements Provider<Integer> {

    private final AppModule module;

    public ProvidesIconResIdFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesIconResIdFactory create(AppModule module) {
        return new ProvidesIconResIdFactory(module);
    }

    /**
     * An int cannot be null, so unlike the other factories there is no Preconditions check.
     */
    public static int provideIconResId(AppModule module) {
        return module.provideIconResId();
    }

    /**
     * Autoboxes the drawable id into an Integer to meet the Provider contract.
     */
    @Override // javax.inject.Provider
    public Integer get() {
        return provideIconResId(this.module);
    }
}
