/*
 * Implements OrderComponent around a SourceFactory and an AppComponent, both supplied through a
 * builder that must receive each before build succeeds. Every OrderView this class hands out comes
 * from SourceProvider.provideChecked applied to the stored factory. That holds both for the
 * presenter set on an injected OrderHolderFragment and for provideProfile. The factory is the only
 * value the instance keeps, so each call goes through provideChecked again.
 */
package app.order.component.impl;

import app.provide.factory.SourceFactory;
import app.provide.factory.SourceProvider;
import app.order.fragment.OrderHolderFragment;
import app.order.fragment.OrderHolderFragment_MembersInjector;
import order.presenter.OrderView;

import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.order.activities.OrderActivity;

import dagger.internal.Preconditions;

public final class OrderComponentImpl implements OrderComponent {
  private final SourceFactory profileModule;

  private OrderComponentImpl(SourceFactory profileModuleParam, AppComponent appComponent) {
    this.profileModule = profileModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(OrderActivity presenter) {
  }

  /**
   * Sets the fragment's presenter to a view from provideChecked and returns the same fragment, so
   * the caller can keep using it.
   */
  private OrderHolderFragment injectVerifier(OrderHolderFragment instance) {
    OrderHolderFragment_MembersInjector.injectPresenter(instance, SourceProvider.provideChecked(profileModule));
    return instance;
  }

  @Override
  public void injectFragment(OrderHolderFragment fragment) {
    injectVerifier(fragment);
  }

  @Override
  public OrderView provideProfile() {
    return SourceProvider.provideChecked(profileModule);
  }

  /**
   * Each setter rejects null right away, and build rejects a setter that was never called, so an
   * incomplete setup fails here rather than during injection.
   */
  public static final class Builder {
    private SourceFactory profileModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder profileModule(SourceFactory profileModule) {
      Preconditions.checkNotNull(profileModule);
      this.profileModule = profileModule;
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      Preconditions.checkNotNull(appComponent);
      this.appComponent = appComponent;
      return this;
    }

    /**
     * Throws IllegalStateException naming the missing type if either profileModule or appComponent
     * was not set.
     */
    public OrderComponent build() {
      Preconditions.checkBuilderRequirement(profileModule, SourceFactory.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new OrderComponentImpl(profileModule, appComponent);
    }
  }
}
