/*
 * Injects a PromoFragment with a presenter: the Builder requires a PromoLoaderModule, and each
 * inject call asks PromoLoaderProvider for a loader built from that module and hands it to
 * PromoFragmentMembersInjector.injectPresenter.
 */
package promo.inject.component;

import promo.inject.module.PromoLoaderModule;
import promo.inject.module.PromoLoaderProvider;
import app.promo.list.PromoFragment;
import app.promo.list.PromoFragmentMembersInjector;
import dagger.internal.Preconditions;

public final class PromoDetailsInjector implements PromoMembersInjector {
    private final PromoLoaderModule module;

    private PromoDetailsInjector(final PromoLoaderModule builder) {

        this.module = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every call yields a fresh PromoLoader, since the module constructs one per request;
     * injecting twice gives the fragment a new loader with no cached promo.
     */
    private PromoFragment injectDetails(PromoFragment instance) {
        PromoFragmentMembersInjector.injectPresenter(
                instance,
                PromoLoaderProvider.provideLoader(module));
        return instance;
    }

    @Override
    public void inject(PromoFragment instance) {
        injectDetails(instance);
    }

    public static final class Builder {
        private PromoLoaderModule module;

        private Builder() {
        }

        public Builder setModule(final PromoLoaderModule module) {
            Preconditions.checkNotNull(module);
            this.module = module;
            return this;
        }

        public PromoMembersInjector build() {
            // Throws if setModule was never called, and setModule rejects null, so a built
            // injector always holds a module.
            Preconditions.checkBuilderRequirement(module, PromoLoaderModule.class);
            return new PromoDetailsInjector(module);
        }
    }
}
