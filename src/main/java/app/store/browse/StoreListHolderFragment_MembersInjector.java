package app.store.browse;

import app.storelist.presenter.StoreListPresenter;

import d.a_2;

/**
 * Sets StoreListHolderFragment.presenter from a provider; injection overwrites the field on every
 * call.
 */
public final class StoreListHolderFragment_MembersInjector implements a_2<StoreListHolderFragment> {
  private final e.a.a_2<StoreListPresenter> presenterProvider;

  public StoreListHolderFragment_MembersInjector(e.a.a_2<StoreListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static a_2<StoreListHolderFragment> create(
      e.a.a_2<StoreListPresenter> presenterProvider) {
    return new StoreListHolderFragment_MembersInjector(presenterProvider);
  }

  public void injectMembers(StoreListHolderFragment instance) {
    instance.presenter = presenterProvider.get();
  }

  /**
   * Untyped entry point; it throws ClassCastException for anything other than
   * StoreListHolderFragment.
   */
  public void c(Object instance) {
    injectMembers((StoreListHolderFragment) instance);
  }

  public static void injectPresenter(
      StoreListHolderFragment instance, StoreListPresenter presenter) {
    instance.presenter = presenter;
  }
}
