/*
 * Supplies PromoLoader instances from a PromoLoaderModule, either through get or the static
 * provideLoader that PromoDetailsInjector calls directly.
 */
package promo.inject.module;

import promo.loader.PromoLoader;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PromoLoaderProvider implements Provider<PromoLoader> {
    private final PromoLoaderModule module;

    public PromoLoaderProvider(final PromoLoaderModule module) {

        this.module = module;
    }

    public static PromoLoaderProvider create(final PromoLoaderModule module) {
        return new PromoLoaderProvider(module);
    }

    public static PromoLoader provideLoader(PromoLoaderModule instance) {
        // A null from createLoader becomes an immediate NullPointerException carrying this
        // message.
        return Preconditions.checkNotNull(instance.createLoader(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public PromoLoader get() {
        return provideLoader(module);
    }
}
