/*
 * Provides a ProfileModel by calling AppModule.provideHttpClient; get reuses the module passed to
 * create or the constructor and goes through the static provideRemoteSource.
 */
package com.mirotra.customer.core.common.application.di;

import profile.model.ProfileModel;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RemoteSourceFactory implements Provider<ProfileModel> {

    private final AppModule component;

    public RemoteSourceFactory(AppModule component) {
        this.component = component;
    }

    public static RemoteSourceFactory create(AppModule component) {
        return new RemoteSourceFactory(component);
    }

    public static ProfileModel provideRemoteSource(AppModule instance) {
        // Returns the module's value unchanged unless it is null, in which case
        // NullPointerException is thrown with this message.
        return Preconditions.checkNotNull(instance.provideHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProfileModel get() {
        return provideRemoteSource(component);
    }
}
