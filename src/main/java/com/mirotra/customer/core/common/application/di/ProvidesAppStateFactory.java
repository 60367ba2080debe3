/*
 * Adapts AppModule.provideAppState to Provider<AppState> with a null check.
 */
package com.mirotra.customer.core.common.application.di;

import app.main.state.AppState;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidesAppStateFactory implements Provider<AppState> {

    private final AppModule module;

    public ProvidesAppStateFactory(AppModule module) {
        this.module = module;
    }

    /**
     * initialize wraps this instance in DoubleCheck, so getAppState returns one AppState per
     * component even though get() itself asks the module each time.
     */
    public static ProvidesAppStateFactory create(AppModule module) {
        return new ProvidesAppStateFactory(module);
    }

    public static AppState provideAppState(AppModule module) {
        AppState appState = module.provideAppState();
        Preconditions.checkNotNull(appState, "Cannot return null from a non-@Nullable @Provides method");
        return appState;
    }

    @Override // javax.inject.Provider
    public AppState get() {
        return provideAppState(this.module);
    }
}
