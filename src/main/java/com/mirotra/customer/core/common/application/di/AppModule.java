/*
 * Supplies the concrete implementation behind each binding of the application graph, one method
 * per type. Each method builds a fresh object with a no-argument constructor, except
 * provideIconResId, which returns a drawable id. The module keeps no state of its own.
 * DaggerAppComponent decides which results are kept: it wraps some methods in cached providers and
 * calls the rest on each request. To swap an implementation, change the constructor called here or
 * pass a subclass to DaggerAppComponent.builder().setModule.
 */
package com.mirotra.customer.core.common.application.di;

import app.orders.row.OrderRowLayout;
import app.main.state.AppState;
import app.storage.AddressHistory;
import app.home.routing.DefaultFragmentProvider;
import app.home.routing.FragmentProvider;
import app.order.local.OrderModel;
import app.order.model.OrderModelMapper;
import app.order.model.OrderVoFactory;
import profile.model.ProfileModel;
import app.data.store.StoreFilterManager;
import app.data.store.StoreRepository;
import app.ui.restaurant.layout.RestaurantLayouts;

import com.mirotra.customer.core.auth.AuthManager;
import com.mirotra.customer.core.auth.network.AccountDataSource;
import com.mirotra.customer.core.auth.network.RetrofitAccountDataSource;
import com.mirotra.customer.core.common.application.di.config.endpoint.DefaultEndpointConfig;
import com.mirotra.customer.core.common.application.factories.config.endpoints.EndpointConfig;
import com.mirotra.customer.core.common.application.factories.config.regions.RegionSettings;
import com.mirotra.customer.core.common.application.factories.config.regions.RussiaRegion;
import com.mirotra.customer.core.common.application.navigation.tabs.DefaultTabProvider;
import com.mirotra.customer.core.common.application.navigation.tabs.TabProvider;
import com.mirotra.customer.core.common.location.network.LocationGeocoder;
import com.mirotra.customer.core.common.network.AppSettingsSource;
import com.mirotra.customer.core.common.network.AppSettingsSourceImpl;
import com.mirotra.customer.core.common.services.DefaultTenantProvider;
import com.mirotra.customer.core.common.services.TenantProvider;
import app.location.HomeScreenRepository;
import com.mirotra.customer.core.news.network.NewsService;
import com.mirotra.customer.core.news.network.NewsServiceImpl;
import com.mirotra.customer.core.order.network.OrderNetworkService;
import com.mirotra.customer.core.order.network.OrderNetworkServiceImpl;
import com.mirotra.customer.core.payment.network.BccKzFormRequest;
import com.mirotra.customer.core.payment.network.CardstreamFormRequest;
import com.mirotra.customer.core.profile.network.ProfileRepository;
import com.mirotra.customer.core.profile.network.ProfileRepositoryImpl;
import com.mirotra.customer.core.promo.network.PromoRepository;
import com.mirotra.customer.core.promo.network.PromoRepositoryImpl;
import com.mirotra.customer.core.store.network.RetrofitStoresService;
import com.mirotra.customer.core.store.network.StoresService;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Public and not final, so a subclass can override any method; whatever it returns goes through
 * the Provides...Factory null checks, so returning null fails with a NullPointerException at the
 * first request.
 */
public class AppModule {
    /**
     * Builds a new OrderModel on each call; keeping one shared instance is the caller's job, not
     * this method's.
     */
    public OrderModel provideSharedData() {
        return new OrderModel();
    }

    public AppSettingsSource provideCommonApi() {
        return new AppSettingsSourceImpl();
    }

    /**
     * RussiaRegion is the RegionSettings in use; getRegionSettings reaches here on every call, so
     * each caller gets its own RussiaRegion.
     */
    public RegionSettings provideCatalogRouter() {
        return new RussiaRegion();
    }

    public HomeScreenRepository provideHomescreenApi() {
        return new HomeScreenRepository();
    }

    public AppState provideAppState() {
        return new AppState();
    }

    public StoreRepository providePreferences() {
        return new StoreRepository();
    }

    public LocationGeocoder provideLocationApi() {
        return new LocationGeocoder();
    }

    public RestaurantLayouts provideTracker() {
        return new RestaurantLayouts();
    }

    /**
     * DefaultEndpointConfig backs EndpointConfig, and getEndpointConfig calls this anew each time
     * instead of caching it.
     */
    public EndpointConfig provideRouter() {
        return new DefaultEndpointConfig();
    }

    public FragmentProvider provideIconProvider() {
        return new DefaultFragmentProvider();
    }

    public OrderRowLayout provideAnalytics() {
        return new OrderRowLayout();
    }

    public TabProvider provideNavigationRouter() {
        return new DefaultTabProvider();
    }

    public CardstreamFormRequest providePaymentCardApi() {
        return new CardstreamFormRequest();
    }

    /**
     * RetrofitAccountDataSource is the AccountDataSource implementation; the component caches the
     * first one it gets from here, so this runs once per component.
     */
    public AccountDataSource provideAuthApi() {
        return new RetrofitAccountDataSource();
    }

    public BccKzFormRequest providePaymentApi() {
        return new BccKzFormRequest();
    }

    public ProfileModel provideHttpClient() {
        return new ProfileModel();
    }

    /**
     * Returns an int resource id, so there is nothing to null-check; getIconResId reads it
     * straight from here.
     */
    public int provideIconResId() {
        return R.drawable.ic_push;
    }

    /**
     * OrderModelMapper is the OrderVoFactory behind getOrderVoFactory, built again on each call of
     * that getter.
     */
    public OrderVoFactory provideImageLoader() {
        return new OrderModelMapper();
    }

    public OrderNetworkService provideOrderApi() {
        return new OrderNetworkServiceImpl();
    }

    public PromoRepository providePromoApi() {
        return new PromoRepositoryImpl();
    }

    public NewsService provideNewsApi() {
        return new NewsServiceImpl();
    }

    public StoresService provideStoreApi() {
        return new RetrofitStoresService();
    }

    public ProfileRepository provideProfileApi() {
        return new ProfileRepositoryImpl();
    }

    public TenantProvider provideServices() {
        return new DefaultTenantProvider();
    }

    public StoreFilterManager provideCoreState() {
        return new StoreFilterManager();
    }

    public AuthManager provideAuthService() {
        return new AuthManager();
    }

    public AddressHistory provideAddressHistory() {
        return new AddressHistory();
    }
}
