/*
 * Dagger members injector that sets the package-private presenter field of MobilePaymentActivity,
 * which is why it must stay in this package.
 */
package com.mirotra.customer.core.payment.activities;

import app.payment.presenter.PaymentPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills MobilePaymentActivity.presenter from the provider; a new get() call happens on each injectMembers.
 */
public final class MobilePaymentActivityMembersInjector implements MembersInjector<MobilePaymentActivity> {
  private final Provider<PaymentPresenter> presenterProvider;

  public MobilePaymentActivityMembersInjector(Provider<PaymentPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MobilePaymentActivity> create(Provider<PaymentPresenter> presenterProvider) {
    return new MobilePaymentActivityMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MobilePaymentActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so it can set the field on any instance without an injector object. It overwrites any
   * presenter already there.
   */
  public static void injectPresenter(MobilePaymentActivity instance, PaymentPresenter presenter) {
    instance.presenter = presenter;
  }
}
