/*
 * Assigns StoreListHolderFragment's presenter from a Provider, either through injectMembers or
 * directly through injectPresenter. The field is package-private, which lets this class in the
 * same package set it.
 */
package app.store.browse;

import app.storelist.presenter.StoreListPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoreListHolderFragment_MembersInjector implements MembersInjector<StoreListHolderFragment> {
  private final Provider<StoreListPresenter> presenterProvider;

  public StoreListHolderFragment_MembersInjector(Provider<StoreListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<StoreListHolderFragment> create(
      Provider<StoreListPresenter> presenterProvider) {
    return new StoreListHolderFragment_MembersInjector(presenterProvider);
  }

  public void injectMembers(StoreListHolderFragment instance) {
    instance.presenter = presenterProvider.get();
  }

  public void c(Object instance) {
    injectMembers((StoreListHolderFragment) instance);
  }

  public static void injectPresenter(
      StoreListHolderFragment instance, StoreListPresenter presenter) {
    instance.presenter = presenter;
  }
}
