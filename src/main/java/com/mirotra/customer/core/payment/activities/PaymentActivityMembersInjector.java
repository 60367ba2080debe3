/*
 * Dagger members injector for PaymentActivity. It touches only the package-private presenter
 * field, so it must live in this package. The static injectPresenter sets that field directly and
 * overwrites any earlier value, and injectMembers routes the provider's presenter through it.
 */
package com.mirotra.customer.core.payment.activities;

import app.payment.presenter.PaymentPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills PaymentActivity.presenter from the provider; a new get() call happens on each injectMembers.
 */
public final class PaymentActivityMembersInjector implements MembersInjector<PaymentActivity> {
  private final Provider<PaymentPresenter> presenterProvider;

  public PaymentActivityMembersInjector(Provider<PaymentPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PaymentActivity> create(Provider<PaymentPresenter> presenterProvider) {
    return new PaymentActivityMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PaymentActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PaymentActivity instance, PaymentPresenter presenter) {
    instance.presenter = presenter;
  }
}
