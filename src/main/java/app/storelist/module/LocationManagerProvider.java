/*
 * Wraps LocationProviderModule as a Provider of LocationManager. The static provideLocationManager
 * calls the module and throws a NullPointerException with a message when the module returns null,
 * so callers never receive null; get delegates to it with the stored module.
 */
package app.storelist.module;

import android.location.LocationManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationManagerProvider implements Provider<LocationManager> {
    private final LocationProviderModule module;

    public LocationManagerProvider(LocationProviderModule locationProviderModule) {
        this.module = locationProviderModule;
    }

    public static LocationManagerProvider create(LocationProviderModule locationProviderModule) {
        return new LocationManagerProvider(locationProviderModule);
    }

    public static LocationManager provideLocationManager(LocationProviderModule locationProviderModule) {
        return (LocationManager) Preconditions.checkNotNull(locationProviderModule.provideLocationManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public LocationManager get() {
        return provideLocationManager(module);
    }
}
