/*
 * Supplies a TabProvider to the injection graph by asking the AppModule's provideNavigationRouter.
 * The get method, on an instance from create or the constructor, forwards to the static
 * provideAppSettings with the stored module.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.common.application.navigation.tabs.TabProvider;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppSettingsFactory implements Provider<TabProvider> {

    private final AppModule component;

    public AppSettingsFactory(AppModule component) {
        this.component = component;
    }

    public static AppSettingsFactory create(AppModule component) {
        return new AppSettingsFactory(component);
    }

    public static TabProvider provideAppSettings(AppModule instance) {
        // Each call asks the module again, and a null result throws NullPointerException with this
        // message.
        return Preconditions.checkNotNull(instance.provideNavigationRouter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TabProvider get() {
        return provideAppSettings(component);
    }
}
