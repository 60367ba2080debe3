/*
 * Dagger members injector that fills NavDrawerAdapter's interactor field. injectMembers asks the
 * provider for a value on each call and assigns it directly. That works because the field is
 * package-private and this class shares its package.
 */
package app.ui.adapter;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.mirotra.customer.core.common.application.navigation.tabs.TabProvider;

public final class NavDrawerAdapter_Factory implements MembersInjector<NavDrawerAdapter> {
  private final Provider<TabProvider> interactorProvider;

  public NavDrawerAdapter_Factory(Provider<TabProvider> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<NavDrawerAdapter> create(
      Provider<TabProvider> interactorProvider) {
    return new NavDrawerAdapter_Factory(interactorProvider);
  }

  @Override
  public void injectMembers(NavDrawerAdapter instance) {
    injectInteractor(instance, interactorProvider.get());
  }

  public static void injectInteractor(NavDrawerAdapter instance, TabProvider interactor) {
    instance.interactor = interactor;
  }
}
