/*
 * Supplies store menu presenters from a StoreMenuModule, both as a Provider and through a static
 * method that the injector calls directly.
 */
package app.store.menu.module;

import app.store.menu.presenter.StoreMenuPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterFactory implements Provider {
    private final StoreMenuModule storeMenuModule;

    public PresenterFactory(StoreMenuModule module) {
        storeMenuModule = module;
    }

    public static PresenterFactory create(StoreMenuModule module) {
        return new PresenterFactory(module);
    }

    /**
     * A null presenter from the module fails with NullPointerException; get() delegates here, so
     * every call yields a new presenter.
     */
    public static StoreMenuPresenter providePresenter(StoreMenuModule module) {
        StoreMenuPresenter obj = module.providePresenter();
        Preconditions.checkNotNull(obj, "Cannot return null from a non-@Nullable @Provides method");
        return (StoreMenuPresenter) obj;
    }

    @Override
    public StoreMenuPresenter get() {
        return providePresenter(storeMenuModule);
    }
}
