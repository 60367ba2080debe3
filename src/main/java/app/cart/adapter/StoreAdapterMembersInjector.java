/*
 * Dagger members injector that fills a CartAdapter's orderStore field. injectMembers asks the
 * provider for an OrderModel on each call and hands it to injectDependency. injectDependency can
 * also be called directly with a given instance.
 */
package app.cart.adapter;

import app.order.local.OrderModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoreAdapterMembersInjector implements MembersInjector<CartAdapter> {
	private final Provider<OrderModel> provider;

	public StoreAdapterMembersInjector(Provider<OrderModel> provider) {
		this.provider = provider;
	}

	public static MembersInjector<CartAdapter> create(Provider<OrderModel> provider) {
		return new StoreAdapterMembersInjector(provider);
	}

	public static void injectDependency(CartAdapter cart, OrderModel orderStore) {
		cart.orderStore = orderStore;
	}

	@Override
	public void injectMembers(CartAdapter cart) {
		injectDependency(cart, this.provider.get());
	}
}
