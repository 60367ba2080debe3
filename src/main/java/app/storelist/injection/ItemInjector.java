/*
 * Injects StoreListHolderFragment instances with a presenter: injectMembers passes the factory to
 * StoreListPresenterProvider.provideStoreListPresenter, which calls the factory's create, and the
 * result is assigned through StoreListHolderFragment_MembersInjector.injectPresenter. The Builder
 * must receive a factory through setFactory before build.
 */
package app.storelist.injection;

import app.store.browse.StoreListHolderFragment;
import app.store.browse.StoreListHolderFragment_MembersInjector;
import app.storelist.module.StoreListPresenterFactory;
import app.storelist.module.StoreListPresenterProvider;

import dagger.internal.Preconditions;

public final class ItemInjector implements ItemMembersInjector {
    private final StoreListPresenterFactory factory;

    public static Builder builder() {
        return new Builder();
    }

    private StoreListHolderFragment injectItem(StoreListHolderFragment instance) {
        // Each call creates a new presenter, so injecting the same fragment twice replaces its
        // presenter rather than reusing one.
        StoreListHolderFragment_MembersInjector.injectPresenter(instance, StoreListPresenterProvider.provideStoreListPresenter(factory));
        return instance;
    }

    @Override
    public void injectMembers(StoreListHolderFragment storeListHolderFragment) {
        injectItem(storeListHolderFragment);
    }

    private ItemInjector(StoreListPresenterFactory storeListPresenterFactory) {
        this.factory = storeListPresenterFactory;
    }

    public static final class Builder {
        private StoreListPresenterFactory factory;

        private Builder() {
        }

        public ItemMembersInjector build() {
            // Throws if setFactory was never called; setFactory itself rejects null, so a built
            // injector always holds a factory.
            Preconditions.checkBuilderRequirement(this.factory, StoreListPresenterFactory.class);
            return new ItemInjector(this.factory);
        }

        public Builder setFactory(StoreListPresenterFactory storeListPresenterFactory) {
            Preconditions.checkNotNull(storeListPresenterFactory);
            this.factory = storeListPresenterFactory;
            return this;
        }
    }
}
