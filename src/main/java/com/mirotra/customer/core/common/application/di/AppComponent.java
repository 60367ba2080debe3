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
 * methods fill fields of instances the platform creates. Several getter names do not match their
 * return types, so callers must go by the type.
 */
public interface AppComponent {
    TabProvider getNavigationRouter();

    RegionSettings getCatalogRouter();

    FragmentProvider getIconProvider();

    /**
     * A plain int with no factory or caching; it is read from the module on every call.
     */
    int getIconResId();

    EndpointConfig getAppRouter();

    ProfileModel getHttpClient();

    TenantProvider getServices();

    StoreFilterManager getCoreState();

    AppSettingsSource getCommonApi();

    AccountDataSource getAuthApi();

    OrderNetworkService getOrderApi();

    OrderVoFactory getImageLoader();

    NewsService getNewsApi();

    StoreRepository getPreferences();

    LocationGeocoder getLocationApi();

    OrderModel getSharedData();

    AppState getAppState();

    RestaurantLayouts getTracker();

    OrderRowLayout getAnalytics();

    StoresService getStoreApi();

    PromoRepository getPromoApi();

    ProfileRepository getProfileApi();

    BccKzFormRequest getPaymentApi();

    CardstreamFormRequest getPaymentCardApi();

    HomeScreenRepository getHomescreenApi();

    AuthManager getAuthService();

    AddressHistory getAddressHistory();

    void injectOrderStore(CartFragment cartFragment);

    void injectCartItem(NavDrawerAdapter navDrawerAdapter);

    /**
     * The shown implementation of this method does nothing, so a MenuItemFragment receives no
     * fields from it.
     */
    void injectPaymentStub(MenuItemFragment menuItemFragment);

    void injectMainActivity(MainActivity mainActivity);

    void injectSessionRegistry(CartAdapter cartAdapter);

    void injectSessionHolder(OrderActivityPresenter orderActivityPresenter);
}
