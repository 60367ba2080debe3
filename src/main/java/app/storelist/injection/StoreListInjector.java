/*
 * Gives a StoreListPresenter its LocationManager: injectMembers asks
 * LocationManagerProvider.provideLocationManager for one from the module and assigns it with
 * StoreListPresenterMembersInjector.injectLocationManager. The Builder keeps an optional module
 * and falls back to a new LocationProviderModule at build time.
 */
package app.storelist.injection;

import app.storelist.module.LocationManagerProvider;
import app.storelist.module.LocationProviderModule;
import app.storelist.presenter.StoreListPresenter;
import app.storelist.presenter.StoreListPresenterMembersInjector;

import dagger.internal.Preconditions;

public final class StoreListInjector implements StoreListMembersInjector {
    private final LocationProviderModule module;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Shortcut for a builder with no module, so the default module is used.
     */
    public static StoreListMembersInjector create() {
        return new Builder().build();
    }

    private StoreListPresenter injectPresenter(StoreListPresenter instance) {
        // The module is asked again on every injection, so each presenter gets whatever the system
        // service lookup returns at that moment.
        StoreListPresenterMembersInjector.injectLocationManager(instance, LocationManagerProvider.provideLocationManager(module));
        return instance;
    }

    @Override
    public void injectMembers(StoreListPresenter presenter) {
        injectPresenter(presenter);
    }

    private StoreListInjector(LocationProviderModule locationProviderModule) {
        this.module = locationProviderModule;
    }

    public static final class Builder {
        private LocationProviderModule module;

        private Builder() {
        }

        public StoreListMembersInjector build() {
            // A module is optional here, unlike the factory in ItemInjector; build fills in a
            // default instead of failing.
            if (this.module == null) {
                this.module = new LocationProviderModule();
            }
            return new StoreListInjector(this.module);
        }

        public Builder setModule(LocationProviderModule locationProviderModule) {
            Preconditions.checkNotNull(locationProviderModule);
            this.module = locationProviderModule;
            return this;
        }
    }
}
