/*
 * Injects a LocationManager into a StoreListPresenter by assigning its package-visible field
 * directly. The static injectLocationManager does the assignment. injectMembers asks the stored
 * Provider for a fresh value on each call, and StoreListInjector calls the static method directly
 * with a value from LocationManagerProvider.
 */
package app.storelist.presenter;

import android.location.LocationManager;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class StoreListPresenterMembersInjector implements MembersInjector<StoreListPresenter> {
    private final Provider<LocationManager> provider;

    public StoreListPresenterMembersInjector(Provider<LocationManager> locationManagerProvider) {
        this.provider = locationManagerProvider;
    }

    public static MembersInjector<StoreListPresenter> create(Provider<LocationManager> locationManagerProvider) {
        return new StoreListPresenterMembersInjector(locationManagerProvider);
    }

    public static void injectLocationManager(StoreListPresenter storeListPresenter, LocationManager locationManager) {
        storeListPresenter.locationManager = locationManager;
    }

    public void injectMembers(StoreListPresenter storeListPresenter) {
        injectLocationManager(storeListPresenter, this.provider.get());
    }
}
