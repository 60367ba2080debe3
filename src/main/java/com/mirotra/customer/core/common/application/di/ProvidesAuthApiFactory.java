/*
 * Adapts AppModule.provideAuthApi to Provider<AccountDataSource> and fails with a
 * NullPointerException if the module returns null.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.auth.network.AccountDataSource;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesAuthApiFactory implements Provider<AccountDataSource> {

    private final AppModule module;

    public ProvidesAuthApiFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesAuthApiFactory create(AppModule module) {
        return new ProvidesAuthApiFactory(module);
    }

    public static AccountDataSource provideAuthApi(AppModule module) {
        AccountDataSource accountDataSource = module.provideAuthApi();
        Preconditions.checkNotNull(accountDataSource, "Cannot return null from a non-@Nullable @Provides method");
        return accountDataSource;
    }

    /**
     * Builds a new RetrofitAccountDataSource on each call with the default module; the DoubleCheck
     * wrapper in DaggerAppComponent calls it only once.
     */
    @Override // javax.inject.Provider
    public AccountDataSource get() {
        return provideAuthApi(this.module);
    }
}
