/*
 * Dagger members injector that fills PromoFragment's package-visible presenter field, calling
 * provider.get() on each injectMembers call; injectPresenter sets the field directly from a given
 * value.
 */
package app.promo.list;

import promo.loader.PromoLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PromoFragmentMembersInjector implements MembersInjector<PromoFragment> {
	private final Provider<PromoLoader> provider;

	public PromoFragmentMembersInjector(Provider<PromoLoader> provider) {
		this.provider = provider;
	}

	public static MembersInjector<PromoFragment> create(Provider<PromoLoader> provider) {
		return new PromoFragmentMembersInjector(provider);
	}

	public static void injectPresenter(PromoFragment instance, PromoLoader presenter) {
		instance.presenter = presenter;
	}

	public void injectMembers(PromoFragment instance) {
		injectPresenter(instance, provider.get());
	}

	public void c(PromoFragment instance) {
		injectMembers(instance);
	}
}
