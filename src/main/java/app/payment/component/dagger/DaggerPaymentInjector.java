/*
 * Dagger-style injector that puts a payment presenter into the two payment activities. A Builder
 * collects the PaymentPresenterFactory and the app component and rejects nulls, and build refuses
 * to run until both are set. Every inject call asks the factory for a new presenter through the
 * provider's static method. Two activities, or two calls on one activity, therefore get separate
 * presenter instances.
 */
package app.payment.component.dagger;

import app.payment.module.PaymentPresenterFactory;
import app.payment.module.PaymentPresenterModule_ProvidePresenterFactory;

import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.payment.activities.MobilePaymentActivity;
import com.mirotra.customer.core.payment.activities.MobilePaymentActivityMembersInjector;
import com.mirotra.customer.core.payment.activities.PaymentActivity;
import com.mirotra.customer.core.payment.activities.PaymentActivityMembersInjector;

import dagger.internal.Preconditions;

public final class DaggerPaymentInjector implements PaymentInjector {
  /**
   * The only state the injector keeps; presenters are never cached, so each injection depends on
   * this factory alone.
   */
  private final PaymentPresenterFactory module;

  private DaggerPaymentInjector(PaymentPresenterFactory module, AppComponent appComponent) {

    this.module = module;

  }

    @Override
  public void injectMobilePayment(MobilePaymentActivity activity) {
    injectMobilePayment2(activity);}

    @Override
  public void injectPayment(PaymentActivity activity) {
    injectPayment2(activity);}

  /**
   * Returns the instance for chaining, but the public inject methods ignore it.
   */
  private MobilePaymentActivity injectMobilePayment2(MobilePaymentActivity instance) {
    MobilePaymentActivityMembersInjector.injectPresenter(instance, PaymentPresenterModule_ProvidePresenterFactory.providePresenter(module));
    return instance;
  }

  private PaymentActivity injectPayment2(PaymentActivity instance) {
    PaymentActivityMembersInjector.injectPresenter(instance, PaymentPresenterModule_ProvidePresenterFactory.providePresenter(module));
    return instance;
  }


  public static Builder builder() {
    return new Builder();
  }


  public static final class Builder {
    private PaymentPresenterFactory module;
    private AppComponent appComponent;
    private Builder() {}

    public Builder setPaymentModule(PaymentPresenterFactory module) {
      // Null is rejected here at once; build separately checks that the setter was called at all.
      Preconditions.checkNotNull(module);
      this.module = module;
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      Preconditions.checkNotNull(appComponent);
      this.appComponent = appComponent;
      return this;
    }

    public PaymentInjector build() {
      // checkBuilderRequirement throws IllegalStateException naming the missing class if its
      // setter was never called, so a half-built injector never exists.
      Preconditions.checkBuilderRequirement(module, PaymentPresenterFactory.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerPaymentInjector(module, appComponent);
    }
  }
}
