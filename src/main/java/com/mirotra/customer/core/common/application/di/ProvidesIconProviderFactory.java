package com.mirotra.customer.core.common.application.di;

import app.home.routing.FragmentProvider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Wraps provideIconProvider and rejects null. This binding is not cached, so MainActivity
 * injection and getFragmentProvider each get a new instance.
 */
public final class ProvidesIconProviderFactory implements Provider<FragmentProvider> {

    private final AppModule module;

    public ProvidesIconProviderFactory(AppModule module) {
        this.module = module;
    }

    public static ProvidesIconProviderFactory create(AppModule module) {
        return new ProvidesIconProviderFactory(module);
    }

    public static FragmentProvider provideIconProvider(AppModule module) {
        FragmentProvider fragmentProvider = module.provideIconProvider();
        // A null from the module throws NullPointerException here instead of being injected.
        Preconditions.checkNotNull(fragmentProvider, "Cannot return null from a non-@Nullable @Provides method");
        return fragmentProvider;
    }

    @Override // javax.inject.Provider
    public FragmentProvider get() {
        return provideIconProvider(this.module);
    }
}
