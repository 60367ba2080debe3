/*
 * Dagger members injector for MainActivity. It writes the navigator field directly, which is why
 * that field is package-private and this class lives in the same package.
 */
package com.mirotra.customer.core.main.activities;

import app.home.routing.FragmentProvider;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills MainActivity.navigator, the source of the start fragment and of the tab fragments.
 */
public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  private final Provider<FragmentProvider> navigatorProvider;

  public MainActivityMembersInjector(Provider<FragmentProvider> navigatorProvider) {
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<FragmentProvider> navigatorProvider) {
    return new MainActivityMembersInjector(navigatorProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The provider is asked again on each injection, so whether instances are shared depends on
    // its binding.
    injectNavigator(instance, navigatorProvider.get());
  }

  public static void injectNavigator(MainActivity instance, FragmentProvider navigator) {
    instance.navigator = navigator;
  }
}
