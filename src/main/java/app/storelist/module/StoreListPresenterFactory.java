/*
 * Holds the view, alias, item source and paging state a presenter needs and passes them unchanged
 * to a new StoreListPresenter on each create. create is package-private, so outside code reaches
 * it through StoreListPresenterProvider in this package.
 */
package app.storelist.module;

import app.filter.view.PagingState;
import app.filter.view.StoreItemsProvider;
import app.filter.contract.FilterPresenterView;
import app.storelist.presenter.StoreListPresenter;

public class StoreListPresenterFactory {
    private FilterPresenterView view;
    private final String alias;
    private StoreItemsProvider locationSource;
    private PagingState locationState;

    public StoreListPresenterFactory(FilterPresenterView filterPresenterView, String alias, StoreItemsProvider storeItemsProvider, PagingState pagingState) {
        this.view = filterPresenterView;
        this.alias = alias;
        this.locationSource = storeItemsProvider;
        this.locationState = pagingState;
    }

    StoreListPresenter create() {
        return new StoreListPresenter(this.view, this.alias, this.locationSource, this.locationState);
    }
}
