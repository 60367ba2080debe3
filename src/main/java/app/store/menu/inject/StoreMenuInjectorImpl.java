/*
 * Implements the store menu injector. For each fragment injection it takes the order model from
 * the application component and builds a new presenter from the store menu module. A Builder
 * collects both dependencies, and build() refuses to finish if either is missing, so both fields
 * are set for the life of the instance.
 */
package app.store.menu.inject;

import app.order.local.OrderModel;
import app.fragments.MenuHolderFragment;
import app.fragments.MenuHolderFragmentMembersInjector;
import app.store.menu.module.PresenterFactory;
import app.store.menu.module.StoreMenuModule;

import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;

import dagger.internal.Preconditions;

public final class StoreMenuInjectorImpl implements StoreMenuInjector {
    private final AppComponent appComponent;

    private final StoreMenuModule storeMenuModule;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sets the fragment's repository and presenter. Each call asks the module for a new presenter,
     * so two injected fragments get separate presenters. A null order model from the app component
     * fails with NullPointerException before anything is injected.
     */
    private MenuHolderFragment injectMembers(MenuHolderFragment instance) {
        Object obj = appComponent.getOrderModel();
        Preconditions.checkNotNull(obj, "Cannot return null from a non-@Nullable component method");
        MenuHolderFragmentMembersInjector.injectRepository(instance, (OrderModel) obj);
        MenuHolderFragmentMembersInjector.injectPresenter(instance, PresenterFactory.providePresenter(storeMenuModule));
        return instance;
    }

    @Override
    public void inject(MenuHolderFragment fragment) {
        injectMembers(fragment);
    }

    private StoreMenuInjectorImpl(StoreMenuModule module, AppComponent component) {
        appComponent = component;
        storeMenuModule = module;
    }

    @Override
    public void injectActivity(StoreMenuActivity activity) {

    }

    public static final class Builder {
        private StoreMenuModule storeMenuModule;
        private AppComponent appComponent;

        public Builder appComponent(AppComponent component) {
            Preconditions.checkNotNull(component);
            appComponent = (AppComponent) component;
            return this;
        }

        public StoreMenuInjector build() {
            // Throws IllegalStateException naming the missing type if menuModule or appComponent
            // was not called before build.
            Preconditions.checkBuilderRequirement(storeMenuModule, StoreMenuModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new StoreMenuInjectorImpl(storeMenuModule, appComponent);
        }

        public Builder menuModule(StoreMenuModule module) {
            Preconditions.checkNotNull(module);
            storeMenuModule = (StoreMenuModule) module;
            return this;
        }

        /**
         * Private, so instances come only from StoreMenuInjectorImpl.builder().
         */
        private Builder() {
        }
    }
}
