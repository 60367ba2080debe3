/*
 * Declares the application's object graph as its callers see it. It has typed getters for
 * services, repositories, state holders and configuration, plus inject methods that set fields on
 * activities, fragments, adapters and a presenter that the component does not construct.
 * DaggerAppComponent implements it over one AppModule, and it decides, per component instance,
 * whether two calls of a getter return the same object. Callers should keep the one component from
 * DaggerAppComponent.create() or builder().build(), because a second component holds its own
 * separate cached objects.
 */
package com.mirotra.customer.core.common.application.di;

import app.orders.row.OrderRowLayout;
import app.ui.adapter.NavDrawerAdapter;
import app.main.state.AppState;
import app.storage.AddressHistory;
import app.home.routing.FragmentProvider;
import app.order.local.OrderModel;
import app.order.model.OrderVoFactory;
import order.presenter.OrderActivityPresenter;
import profile.model.ProfileModel;
import app.cart.adapter.CartAdapter;
import app.data.store.StoreFilterManager;
import app.data.store.StoreRepository;
import app.fragments.CartFragment;
import app.fragments.MenuItemFragment;
import app.ui.restaurant.layout.RestaurantLayouts;

import com.mirotra.customer.core.auth.AuthManager;
import com.mirotra.customer.core.auth.network.AccountDataSource;
import com.mirotra.customer.core.common.application.factories.config.endpoints.EndpointConfig;
import com.mirotra.customer.core.common.application.factories.config.regions.RegionSettings;
import com.mirotra.customer.core.common.application.navigation.tabs.TabProvider;
import com.mirotra.customer.core.common.location.network.LocationGeocoder;
import com.mirotra.customer.core.common.network.AppSettingsSource;
import com.mirotra.customer.core.common.services.TenantProvider;
import app.location.HomeScreenRepository;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.news.network.NewsService;
import com.mirotra.customer.core.order.network.OrderNetworkService;
import com.mirotra.customer.core.payment.network.BccKzFormRequest;
import com.mirotra.customer.core.payment.network.CardstreamFormRequest;
import com.mirotra.customer.core.profile.network.ProfileRepository;
import com.mirotra.customer.core.promo.network.PromoRepository;
import com.mirotra.customer.core.store.network.StoresService;

/**
 * Component contract. Getters hand out the shared or freshly built graph objects, and the inject
 * methods fill fields of instances the platform creates.
 */
public interface AppComponent {
    TabProvider getTabProvider();

    RegionSettings getRegionSettings();

    /**
     * DaggerAppComponent returns a new DefaultFragmentProvider on every call, so keep the result
     * if one instance is needed.
     */
    FragmentProvider getFragmentProvider();

    /**
     * Returns an Android drawable resource id, not an object; with the default AppModule it is
     * R.drawable.ic_push.
     */
    int getIconResId();

    EndpointConfig getEndpointConfig();

    ProfileModel getProfileModel();

    TenantProvider getTenantProvider();

    StoreFilterManager getStoreFilterManager();

    AppSettingsSource getAppSettingsSource();

    AccountDataSource getAuthApi();

    OrderNetworkService getOrderApi();

    OrderVoFactory getOrderVoFactory();

    NewsService getNewsApi();

    StoreRepository getStoreRepository();

    LocationGeocoder getLocationApi();

    /**
     * Returns the same OrderModel that the component puts into CartFragment, CartAdapter and
     * OrderActivityPresenter, so changes made through it are visible to them.
     */
    OrderModel getOrderModel();

    AppState getAppState();

    RestaurantLayouts getRestaurantLayouts();

    OrderRowLayout getOrderRowLayout();

    StoresService getStoreApi();

    PromoRepository getPromoApi();

    ProfileRepository getProfileApi();

    BccKzFormRequest getPaymentApi();

    CardstreamFormRequest getPaymentCardApi();

    HomeScreenRepository getHomescreenApi();

    AuthManager getAuthService();

    AddressHistory getAddressHistory();

    /**
     * Sets fields on an instance created elsewhere and returns nothing; call it before that
     * instance first reads those fields, or they are still unset.
     */
    void injectCartFragment(CartFragment cartFragment);

    void injectNavDrawerAdapter(NavDrawerAdapter navDrawerAdapter);

    void injectMenuItemFragment(MenuItemFragment menuItemFragment);

    void injectMainActivity(MainActivity mainActivity);

    void injectCartAdapter(CartAdapter cartAdapter);

    void injectOrderActivityPresenter(OrderActivityPresenter orderActivityPresenter);
}
