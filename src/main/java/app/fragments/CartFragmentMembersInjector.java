package app.fragments;

import app.order.local.OrderModel;
import d.a_2;

/**
 * Hands CartFragment its OrderModel from the provider; presenter must be package-visible for this
 * direct assignment.
 */
public final class CartFragmentMembersInjector implements a_2<CartFragment> {
  private final e.a.a_2<OrderModel> presenterProvider;

  public CartFragmentMembersInjector(e.a.a_2<OrderModel> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static a_2<CartFragment> create(
      e.a.a_2<OrderModel> presenterProvider) {
    return new CartFragmentMembersInjector(presenterProvider);
  }

  public void injectMembers(CartFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(CartFragment instance, OrderModel presenter) {
    instance.presenter = presenter;
  }

  /**
   * Untyped entry point that casts and forwards; passing any other type throws ClassCastException.
   */
  public void c(Object instance) {
    injectMembers((CartFragment) instance);
  }
}
