package app.promo.list;

import promo.loader.PromoLoader;

import d.a_2;

public final class PromoFragmentMembersInjector implements a_2<PromoFragment> {
	private final e.a.a_2<PromoLoader> provider;

	public PromoFragmentMembersInjector(e.a.a_2<PromoLoader> provider) {
		this.provider = provider;
	}

	public static a_2<PromoFragment> create(e.a.a_2<PromoLoader> provider) {
		return new PromoFragmentMembersInjector(provider);
	}

	/**
	 * Sets the field directly, so presenter must stay package-visible and not private.
	 */
	public static void injectPresenter(PromoFragment instance, PromoLoader presenter) {
		instance.presenter = presenter;
	}

	/**
	 * A new presenter is taken from the provider on each injection.
	 */
	public void injectMembers(PromoFragment instance) {
		injectPresenter(instance, provider.get());
	}

	@Override
	public void c(PromoFragment instance) {
		injectMembers(instance);
	}
}
