/*
 * Implements AppComponent on top of one AppModule, using Dagger's provider classes. The
 * constructor runs initialize, which wraps a set of factory instances in DoubleCheck, so each of
 * those bindings is built on its first get() and then reused for the life of this component.
 * Getters with no provider field instead call a factory's static method, which asks the module for
 * a new object every time. The inject methods fill fields through the members-injector helpers,
 * and the three OrderModel consumers draw from the same cached provider. Instances come only from
 * Builder.build, because the constructor is private.
 */
package com.mirotra.customer.core.common.application.di;

import app.orders.row.OrderRowLayout;
import app.ui.adapter.NavDrawerAdapter;
import app.ui.adapter.NavDrawerAdapter_Factory;
import app.main.state.AppState;
import app.storage.AddressHistory;
import app.home.routing.FragmentProvider;
import app.order.local.OrderModel;
import app.order.model.OrderVoFactory;
import order.presenter.OrderActivityPresenter;
import order.presenter.OrderMembersInjector;
import profile.model.ProfileModel;
import app.cart.adapter.CartAdapter;
import app.cart.adapter.StoreAdapterMembersInjector;
import app.data.store.StoreFilterManager;
import app.data.store.StoreRepository;
import app.fragments.CartFragment;
import app.fragments.CartFragmentMembersInjector;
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
import com.mirotra.customer.core.main.activities.MainActivityMembersInjector;
import com.mirotra.customer.core.news.network.NewsService;
import com.mirotra.customer.core.order.network.OrderNetworkService;
import com.mirotra.customer.core.payment.network.BccKzFormRequest;
import com.mirotra.customer.core.payment.network.CardstreamFormRequest;
import com.mirotra.customer.core.profile.network.ProfileRepository;
import com.mirotra.customer.core.promo.network.PromoRepository;
import com.mirotra.customer.core.store.network.StoresService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Each Provider field is assigned once in initialize to a DoubleCheck wrapper and never
     * reassigned. Its first get() calls the wrapped factory and stores the result, and later calls
     * return that stored object. The wrapper locks, so concurrent first calls still yield a single
     * instance.
     */
    private Provider<TenantProvider> servicesProvider;
    private Provider<OrderModel> configProvider;
    private Provider<ProfileModel> httpProvider;
    private Provider<StoreRepository> preferencesProvider;
    private Provider<StoreFilterManager> coreStateProvider;
    private Provider<AppState> appStateProvider;
    private Provider<AppSettingsSource> commonApiProvider;
    private Provider<HomeScreenRepository> homescreenApiProvider;
    private Provider<AccountDataSource> authApiProvider;
    private Provider<ProfileRepository> profileApiProvider;
    private Provider<StoresService> storeApiProvider;
    private Provider<OrderNetworkService> orderApiProvider;
    private Provider<PromoRepository> promoApiProvider;
    private Provider<NewsService> newsApiProvider;
    private Provider<LocationGeocoder> locationApiProvider;
    private Provider<CardstreamFormRequest> paymentCardApiProvider;
    private Provider<BccKzFormRequest> paymentApiProvider;
    private Provider<AddressHistory> addressHistoryProvider;
    /**
     * Kept for the uncached bindings: getters such as getEndpointConfig pass it to a static
     * factory method on each call, and getIconResId calls it directly.
     */
    private final AppModule module;

    /**
     * Collects an optional AppModule; its private constructor leaves builder() as the only way to
     * get one.
     */
    public static final class Builder {
        private AppModule module;

        private Builder() {
        }

        /**
         * Preconditions.checkNotNull throws a NullPointerException for a null module, and calling
         * it again replaces the earlier module; returning this allows
         * builder().setModule(m).build().
         */
        public Builder setModule(AppModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * Falls back to a default AppModule when setModule was never called. Each call builds a
         * separate component with its own cached objects, so calling getAppState on two built
         * components gives two AppState instances.
         */
        public AppComponent build() {
            if (this.module == null) {
                this.module = new AppModule();
            }
            // The constructor runs initialize, so the returned component has every provider field
            // set before any getter is used.
            return new DaggerAppComponent(this.module);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Shorthand for builder().build() with the default AppModule.
     */
    public static AppComponent create() {
        return new Builder().build();
    }

    /**
     * Only wires providers: the Provides...Factory.create calls store the module, and DoubleCheck
     * delays the first module call until a get(). For example, the first getAppState() runs
     * ProvidesAppStateFactory.get, then module.provideAppState builds an AppState that is cached;
     * a second getAppState() returns that same object without touching the module.
     */
    private void initialize(AppModule module) {
        // The Provides...Factory wrappers here take only the module, so the order of these
        // assignments carries no dependency between them.
        this.servicesProvider = DoubleCheck.provider(ProvidesServicesFactory.create(module));
        // This cached OrderModel is shared by getOrderModel and by the presenter, adapter and
        // fragment injections, so all of them see one instance.
        this.configProvider = DoubleCheck.provider(SyncServiceFactory.create(module));
        // The ProfileModel binding is cached, so getProfileModel hands every caller one instance.
        this.httpProvider = DoubleCheck.provider(RemoteSourceFactory.create(module));
        // The wrapped factory's get() goes through provideChecked, which calls providePreferences.
        this.preferencesProvider = DoubleCheck.provider(ProvidesPreferencesFactory.create(module));
        this.coreStateProvider = DoubleCheck.provider(ProvidesCoreStateFactory.create(module));
        this.appStateProvider = DoubleCheck.provider(ProvidesAppStateFactory.create(module));
        this.commonApiProvider = DoubleCheck.provider(ProvidesCommonApiFactory.create(module));
        this.homescreenApiProvider = DoubleCheck.provider(ProvidesHomescreenApiFactory.create(module));
        this.authApiProvider = DoubleCheck.provider(ProvidesAuthApiFactory.create(module));
        this.profileApiProvider = DoubleCheck.provider(ProfileApiFactory.create(module));
        this.storeApiProvider = DoubleCheck.provider(StoreApiFactory.create(module));
        this.orderApiProvider = DoubleCheck.provider(OrderApiFactory.create(module));
        this.promoApiProvider = DoubleCheck.provider(PromoApiFactory.create(module));
        this.newsApiProvider = DoubleCheck.provider(NewsApiFactory.create(module));
        this.locationApiProvider = DoubleCheck.provider(ProvidesLocationApiFactory.create(module));
        this.paymentCardApiProvider = DoubleCheck.provider(ProvidesPaymentCardApiFactory.create(module));
        this.paymentApiProvider = DoubleCheck.provider(ProvidesPaymentApiFactory.create(module));
        this.addressHistoryProvider = DoubleCheck.provider(ProvidesAddressHistoryFactory.create(module));
    }

    /**
     * Calls the static factory method, so the activity gets a new FragmentProvider that is not the
     * one any getFragmentProvider call returns.
     */
    private MainActivity injectIntoMainActivity(MainActivity mainActivity) {
        MainActivityMembersInjector.injectNavigator(mainActivity, ProvidesIconProviderFactory.provideIconProvider(this.module));
        return mainActivity;
    }

    private NavDrawerAdapter injectIntoItem(NavDrawerAdapter navDrawerAdapter) {
        // Uses the AppSettingsFactory binding, which is built anew on each call.
        // getTabProvider reads the same binding, so the drawer adapter and that getter
        // receive different instances.
        NavDrawerAdapter_Factory.injectInteractor(navDrawerAdapter, AppSettingsFactory.provideAppSettings(this.module));
        return navDrawerAdapter;
    }

    /**
     * configProvider.get() builds the OrderModel if no earlier getter or injection has done so,
     * and otherwise hands back the one already cached.
     */
    private OrderActivityPresenter injectIntoSession(OrderActivityPresenter orderActivityPresenter) {
        OrderMembersInjector.injectProvider(orderActivityPresenter, this.configProvider.get());
        return orderActivityPresenter;
    }

    /**
     * Same cached OrderModel the presenter gets, stored through the adapter's members-injector.
     */
    private CartAdapter injectIntoRegistry(CartAdapter cartAdapter) {
        StoreAdapterMembersInjector.injectDependency(cartAdapter, this.configProvider.get());
        return cartAdapter;
    }

    /**
     * CartFragment receives the same cached OrderModel, set through injectPresenter.
     */
    private CartFragment injectIntoOrderStore(CartFragment cartFragment) {
        CartFragmentMembersInjector.injectPresenter(cartFragment, this.configProvider.get());
        return cartFragment;
    }

    /**
     * Uncached: each call runs module.provideRouter, so every caller gets a new
     * DefaultEndpointConfig.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public EndpointConfig getEndpointConfig() {
        return ProvidesRouterFactory.provideRouter(this.module);
    }

    /**
     * Cached: the first call builds the StoreFilterManager, and later calls return it.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public StoreFilterManager getStoreFilterManager() {
        return this.coreStateProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public TenantProvider getTenantProvider() {
        return this.servicesProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public void injectMainActivity(MainActivity mainActivity) {
        injectIntoMainActivity(mainActivity);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public StoreRepository getStoreRepository() {
        return this.preferencesProvider.get();
    }

    /**
     * Uncached, so each call yields a new RussiaRegion from the module.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public RegionSettings getRegionSettings() {
        return ProvidesCatalogRouterFactory.provideCatalogRouter(this.module);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public RestaurantLayouts getRestaurantLayouts() {
        return ProvidesTrackerFactory.provideTracker(this.module);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public BccKzFormRequest getPaymentApi() {
        // Cached BccKzFormRequest, built on the first call and returned unchanged after that.
        return this.paymentApiProvider.get();
    }

    /**
     * Reads the module directly; an int needs neither a null check nor caching.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public int getIconResId() {
        return this.module.provideIconResId();
    }

    /**
     * A new DefaultFragmentProvider per call, distinct from the one given to MainActivity.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public FragmentProvider getFragmentProvider() {
        return ProvidesIconProviderFactory.provideIconProvider(this.module);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public void injectOrderActivityPresenter(OrderActivityPresenter orderActivityPresenter) {
        injectIntoSession(orderActivityPresenter);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public void injectCartAdapter(CartAdapter cartAdapter) {
        injectIntoRegistry(cartAdapter);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public AppSettingsSource getAppSettingsSource() {
        // Cached, so every caller shares the AppSettingsSourceImpl built on the first request.
        return this.commonApiProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public OrderNetworkService getOrderApi() {
        return this.orderApiProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public ProfileModel getProfileModel() {
        return this.httpProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public LocationGeocoder getLocationApi() {
        return this.locationApiProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public AccountDataSource getAuthApi() {
        return this.authApiProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public void injectCartFragment(CartFragment cartFragment) {
        injectIntoOrderStore(cartFragment);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public StoresService getStoreApi() {
        return this.storeApiProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public void injectNavDrawerAdapter(NavDrawerAdapter navDrawerAdapter) {
        injectIntoItem(navDrawerAdapter);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public PromoRepository getPromoApi() {
        return this.promoApiProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public TabProvider getTabProvider() {
        return AppSettingsFactory.provideAppSettings(this.module);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public CardstreamFormRequest getPaymentCardApi() {
        return this.paymentCardApiProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public HomeScreenRepository getHomescreenApi() {
        return this.homescreenApiProvider.get();
    }

    /**
     * No provider field holds this binding, so the component keeps no reference to the AuthManager
     * it returns.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public AuthManager getAuthService() {
        return ProvidesAuthServiceFactory.provideAuthService(this.module);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public AddressHistory getAddressHistory() {
        return this.addressHistoryProvider.get();
    }

    /**
     * Uncached: a new OrderRowLayout per call.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public OrderRowLayout getOrderRowLayout() {
        return ProvidesAnalyticsFactory.provideAnalytics(this.module);
    }

    /**
     * Uncached: a new OrderModelMapper per call, exposed as OrderVoFactory.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public OrderVoFactory getOrderVoFactory() {
        return ProvidesImageLoaderFactory.provideImageLoader(this.module);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public AppState getAppState() {
        return this.appStateProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public ProfileRepository getProfileApi() {
        return this.profileApiProvider.get();
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public NewsService getNewsApi() {
        return this.newsApiProvider.get();
    }

    /**
     * Returns the shared OrderModel; whichever runs first, this getter or one of the three
     * injections, decides when it is built.
     */
    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public OrderModel getOrderModel() {
        return this.configProvider.get();
    }

    /**
     * Stores the module for the uncached getters and then wires the cached providers; private, so
     * Builder.build is the only caller.
     */
    private DaggerAppComponent(AppModule module) {
        this.module = module;
        initialize(module);
    }

    @Override // com.mirotra.customer.core.common.application.di.AppComponent
    public void injectMenuItemFragment(MenuItemFragment menuItemFragment) {
    }
}
