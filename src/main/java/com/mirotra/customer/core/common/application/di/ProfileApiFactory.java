/*
 * Provider of ProfileRepository backed by AppModule.provideProfileApi; the factory only stores the
 * module, and both get and the static method call the module afresh on every use.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.profile.network.ProfileRepository;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProfileApiFactory implements Provider<ProfileRepository> {

    private final AppModule component;

    public ProfileApiFactory(AppModule component) {
        this.component = component;
    }

    public static ProfileApiFactory create(AppModule component) {
        return new ProfileApiFactory(component);
    }

    public static ProfileRepository provideProfileApi(AppModule instance) {
        // A null repository from the module aborts injection here with NullPointerException and
        // the message shown.
        return Preconditions.checkNotNull(instance.provideProfileApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProfileRepository get() {
        return provideProfileApi(component);
    }
}
