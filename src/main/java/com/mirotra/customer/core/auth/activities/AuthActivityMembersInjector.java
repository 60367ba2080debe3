/*
 * Sets the presenter field of AuthActivity, which is package-private, so this class has to live in
 * the same package. injectMembers takes whatever presenterProvider.get() returns at the time of
 * each call, and the static injectPresenter allows the field to be set directly without a
 * Provider.
 */
package com.mirotra.customer.core.auth.activities;

import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AuthActivityMembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<LoginPresenter> presenterProvider;

  public AuthActivityMembersInjector(Provider<LoginPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AuthActivity> create(Provider<LoginPresenter> presenterProvider) {
    return new AuthActivityMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AuthActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(AuthActivity instance, LoginPresenter presenter) {
    instance.presenter = presenter;
  }
}
