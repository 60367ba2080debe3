/*
 * Dagger provider that asks AppModule for an AddressHistory on each get call.
 */
package com.mirotra.customer.core.common.application.di;

import app.storage.AddressHistory;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Wraps provideAddressHistory and rejects null. The component caches this factory through
 * DoubleCheck, so all callers share one AddressHistory.
 */
public final class ProvidesAddressHistoryFactory implements Provider<AddressHistory> {

    private final AppModule module;

    public ProvidesAddressHistoryFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesAddressHistoryFactory create(AppModule module) {
        return new ProvidesAddressHistoryFactory(module);
    }

    /**
     * Static so generated code can call it without a factory instance; checkNotNull throws
     * NullPointerException with this message when the module returns null.
     */
    public static AddressHistory provideAddressHistory(AppModule module) {
        AddressHistory addressHistory = module.provideAddressHistory();
        Preconditions.checkNotNull(addressHistory, "Cannot return null from a non-@Nullable @Provides method");
        return addressHistory;
    }

    @Override // javax.inject.Provider
    public AddressHistory get() {
        // Each call goes back to the module, so one shared instance can come only from caching
        // outside this class.
        return provideAddressHistory(this.module);
    }
}
