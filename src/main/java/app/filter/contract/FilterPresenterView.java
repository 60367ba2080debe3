/*
 * Contract for a screen a presenter drives while filtering stores. It covers showing stores, a
 * single store, the filter and its result, and the loading, empty and error states. It also covers
 * location-based distance, price and total, position and title, and it reports whether filters
 * exist and the current page.
 */
package app.filter.contract;

import app.menu.model.FilterResultCallback;
import app.store.model.StoreFilter;

import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.List;

public interface FilterPresenterView {
    void showStores(List<Store> stores);

    void showFilter(StoreFilter filter);

    void showResult(FilterResultCallback filterCallback);

    boolean hasFilters();

    void onError(Throwable throwable);

    void setVisible(boolean visible);

    void showStore(Store store);

    void setLoading(boolean loading);

    void showEmpty();

    void hideLoading();

    int getCurrentPage();

    void onLoadError(Throwable throwable);

    void showDistance(PosLocation location);

    void showPrice(PosLocation location);

    void showTotal(PosLocation location);

    void setPosition(int position);

    void showTitle(String title);
}
