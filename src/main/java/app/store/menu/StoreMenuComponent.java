/*
 * Gives access to the store menu presenter held by this component.
 */
package app.store.menu;

import app.store.menu.presenter.StoreMenuPresenter;

public interface StoreMenuComponent {
    StoreMenuPresenter getMenuPresenter();
}
