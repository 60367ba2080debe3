/*
 * Declares one accessor that hands callers a StoreListPresenter.
 */
package app.storelist;

import app.storelist.presenter.StoreListPresenter;

public interface StoreListComponent {
    StoreListPresenter getPresenter();
}
