/*
 * Adapts AuthModule to a Provider of LoginPresenter: get delegates to the static proxy, which
 * calls the module and throws a NullPointerException with a fixed message if the module returns
 * null.
 */
package com.mirotra.customer.core.auth.mvp.modules;

import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuthModule_ProvidePresenterFactory implements Provider<LoginPresenter> {
  private final AuthModule authModule;

  public AuthModule_ProvidePresenterFactory(AuthModule authModule) {
    this.authModule = authModule;
  }

  @Override
  public LoginPresenter get() {
    return proxyProvidePresenter(authModule);
  }

  public static AuthModule_ProvidePresenterFactory create(AuthModule authModule) {
    return new AuthModule_ProvidePresenterFactory(authModule);
  }

  /**
   * DaggerAuthComponent calls this directly, without creating a factory instance.
   */
  public static LoginPresenter proxyProvidePresenter(AuthModule instance) {
    return Preconditions.checkNotNull(
        instance.providePresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
