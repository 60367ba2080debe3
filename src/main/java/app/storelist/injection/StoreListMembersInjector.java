/*
 * Contract for injecting a StoreListPresenter; StoreListInjector implements it.
 */
package app.storelist.injection;

import app.storelist.presenter.StoreListPresenter;

public interface StoreListMembersInjector {
    void injectMembers(StoreListPresenter storeListPresenter);
}
