/*
 * Fills the presenter field of OrderHolderFragment: each injectMembers call takes a fresh value
 * from the OrderView provider and assigns it directly to the package-private field.
 */
package app.order.fragment;

import order.presenter.OrderView;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderHolderFragment_MembersInjector implements MembersInjector<OrderHolderFragment> {
  private final Provider<OrderView> presenterProvider;

  public OrderHolderFragment_MembersInjector(Provider<OrderView> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<OrderHolderFragment> create(Provider<OrderView> presenterProvider) {
    return new OrderHolderFragment_MembersInjector(presenterProvider);
  }

  public void injectMembers(OrderHolderFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(OrderHolderFragment instance, OrderView presenter) {
    instance.presenter = presenter;
  }

  /**
   * Untyped entry point that casts to OrderHolderFragment, so any other type throws
   * ClassCastException, and delegates to injectMembers.
   */
  public void c(Object instance) {
    injectMembers((OrderHolderFragment) instance);
  }
}
