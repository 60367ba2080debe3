/*
 * Dagger members injector that sets the orderRepository field of an OrderActivityPresenter.
 * injectMembers asks the provider for an instance on each call and assigns it through the static
 * injectProvider, which can also be called directly.
 */
package order.presenter;

import app.order.local.OrderModel;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrderMembersInjector implements MembersInjector<OrderActivityPresenter> {
  private final Provider<OrderModel> provider;

  public OrderMembersInjector(Provider<OrderModel> provider) {
    this.provider = provider;
  }

  public static MembersInjector<OrderActivityPresenter> create(Provider<OrderModel> provider) {
    return new OrderMembersInjector(provider);
  }


  public static void injectProvider(OrderActivityPresenter detailsActivityPresenter, OrderModel orderRepository) {
    detailsActivityPresenter.orderRepository = orderRepository;
  }

  @Override
  public void injectMembers(OrderActivityPresenter instance) {
    injectProvider(instance, provider.get());
  }
}
