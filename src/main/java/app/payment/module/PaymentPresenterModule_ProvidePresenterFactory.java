/*
 * Wraps a PaymentPresenterFactory as a javax.inject Provider; get and the static providePresenter
 * both call the factory and turn a null presenter into an error.
 */
package app.payment.module;

import app.payment.presenter.PaymentPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentPresenterModule_ProvidePresenterFactory implements Provider<PaymentPresenter> {
  private final PaymentPresenterFactory factory;

  public PaymentPresenterModule_ProvidePresenterFactory(PaymentPresenterFactory factory) {
    this.factory = factory;
  }

  @Override
  public PaymentPresenter get() {
    return providePresenter(factory);
  }

  public static PaymentPresenterModule_ProvidePresenterFactory create(PaymentPresenterFactory factory) {
    return new PaymentPresenterModule_ProvidePresenterFactory(factory);
  }

  /**
   * Calls factory.create on each call, so every lookup yields a new presenter; a null presenter
   * fails with NullPointerException carrying the given message.
   */
  public static PaymentPresenter providePresenter(PaymentPresenterFactory factory) {
    PaymentPresenter presenter = factory.create();
    Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
