/*
 * Dagger provider that asks AppModule for an AuthManager on each get call.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.auth.AuthManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Wraps provideAuthService and rejects null. Not cached in the component; AuthManager holds no
 * state of its own.
 */
public final class ProvidesAuthServiceFactory implements Provider<AuthManager> {

    private final AppModule module;

    public ProvidesAuthServiceFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesAuthServiceFactory create(AppModule module) {
        return new ProvidesAuthServiceFactory(module);
    }

    /**
     * Static so generated code can call it without a factory instance; a null from the module ends
     * in NullPointerException.
     */
    public static AuthManager provideAuthService(AppModule module) {
        AuthManager authManager = module.provideAuthService();
        Preconditions.checkNotNull(authManager, "Cannot return null from a non-@Nullable @Provides method");
        return authManager;
    }

    @Override // javax.inject.Provider
    public AuthManager get() {
        // Since nothing caches it, each injection gets whatever the module returns on that call.
        return provideAuthService(this.module);
    }
}
