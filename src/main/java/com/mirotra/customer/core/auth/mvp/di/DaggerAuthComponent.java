/*
 * Implements AuthComponent by wiring AuthModule into the activity and into the presenter getter.
 * The builder takes a module and an app component. It rejects nulls as they are passed in, and
 * build fails if either one was never set. Each call to inject or getPresenter asks the module for
 * a new presenter, and nothing is cached.
 */
package com.mirotra.customer.core.auth.mvp.di;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.activities.AuthActivityMembersInjector;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import com.mirotra.customer.core.auth.mvp.modules.AuthModule;
import com.mirotra.customer.core.auth.mvp.modules.AuthModule_ProvidePresenterFactory;
import com.mirotra.customer.core.common.application.di.AppComponent;
import dagger.internal.Preconditions;

public final class DaggerAuthComponent implements AuthComponent {
  private final AuthModule authModule;

  // The app component is required by the builder but not used by this component
  private DaggerAuthComponent(AuthModule authModuleParam, AppComponent appComponent) {
    this.authModule = authModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(AuthActivity authActivity) {
    injectAuthActivity(authActivity);
  }

  @Override
  public LoginPresenter getPresenter() {
    // Returns a new presenter on each call, so it is not the instance that inject placed into the
    // activity.
    return AuthModule_ProvidePresenterFactory.proxyProvidePresenter(authModule);
  }

  private AuthActivity injectAuthActivity(AuthActivity instance) {
    AuthActivityMembersInjector.injectPresenter(
        instance,
        AuthModule_ProvidePresenterFactory.proxyProvidePresenter(authModule));
    return instance;
  }

  public static final class Builder {
    private AuthModule authModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException naming whichever input is still null, checking the module
     * first.
     */
    public AuthComponent build() {
      if (authModule == null) {
        throw new IllegalStateException(AuthModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerAuthComponent(authModule, appComponent);
    }

    /**
     * Null is rejected here with a NullPointerException rather than left for build to catch.
     */
    public Builder authModule(AuthModule authModule) {
      this.authModule = Preconditions.checkNotNull(authModule);
      return this;
    }

    public Builder applicationModule(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
