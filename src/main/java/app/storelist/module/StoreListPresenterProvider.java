/*
 * Exposes StoreListPresenterFactory as a Provider of StoreListPresenter. The static
 * provideStoreListPresenter calls the factory's create and throws a NullPointerException with a
 * message if it returns null; get delegates to it. Every call yields a new presenter, because
 * create constructs a new one each time.
 */
package app.storelist.module;

import app.storelist.presenter.StoreListPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StoreListPresenterProvider implements Provider<StoreListPresenter> {
    private final StoreListPresenterFactory factory;

    public StoreListPresenterProvider(StoreListPresenterFactory storeListPresenterFactory) {
        this.factory = storeListPresenterFactory;
    }

    public static StoreListPresenterProvider create(StoreListPresenterFactory storeListPresenterFactory) {
        return new StoreListPresenterProvider(storeListPresenterFactory);
    }

    public static StoreListPresenter provideStoreListPresenter(StoreListPresenterFactory storeListPresenterFactory) {
        return (StoreListPresenter) Preconditions.checkNotNull(storeListPresenterFactory.create(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public StoreListPresenter get() {
        return provideStoreListPresenter(factory);
    }
}
