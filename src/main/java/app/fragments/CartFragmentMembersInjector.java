/*
 * Sets CartFragment's presenter field to whatever the OrderModel provider returns. It does this
 * either per instance through injectMembers or directly through the static injectPresenter.
 */
package app.fragments;

import app.order.local.OrderModel;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class CartFragmentMembersInjector implements MembersInjector<CartFragment> {
  private final Provider<OrderModel> presenterProvider;

  public CartFragmentMembersInjector(Provider<OrderModel> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CartFragment> create(
      Provider<OrderModel> presenterProvider) {
    return new CartFragmentMembersInjector(presenterProvider);
  }

  public void injectMembers(CartFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(CartFragment instance, OrderModel presenter) {
    // Direct assignment works because presenter is package-private and this class shares the
    // package.
    instance.presenter = presenter;
  }

  public void c(Object instance) {
    // Casts and delegates to injectMembers, so any object that is not a CartFragment throws
    // ClassCastException.
    injectMembers((CartFragment) instance);
  }
}
