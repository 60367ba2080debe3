package app.order.fragment;

import order.presenter.OrderView;

import d.a_2;

/**
 * Sets OrderHolderFragment.presenter from the provider; called by the component's inject.
 */
public final class OrderHolderFragment_MembersInjector implements a_2<OrderHolderFragment> {
  private final e.a.a_2<OrderView> presenterProvider;

  public OrderHolderFragment_MembersInjector(e.a.a_2<OrderView> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static a_2<OrderHolderFragment> create(e.a.a_2<OrderView> presenterProvider) {
    return new OrderHolderFragment_MembersInjector(presenterProvider);
  }

  public void injectMembers(OrderHolderFragment instance) {
    // Each call takes a fresh value from the provider, so scoping decides whether it is shared.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(OrderHolderFragment instance, OrderView presenter) {
    instance.presenter = presenter;
  }

  /**
   * Untyped entry point that casts and delegates. Passing any other type throws
   * ClassCastException.
   */
  public void c(Object instance) {
    injectMembers((OrderHolderFragment) instance);
  }
}
