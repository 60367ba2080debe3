/*
 * Operations a store list screen exposes: stores, a single store, results, empty and error states,
 * and hiding loading. It also reports whether a view exists and gives the visible map region
 * through getSearchMarker.
 */
package app.filter.view;

import app.menu.model.FilterResultCallback;

import com.google.android.gms.maps.model.VisibleRegion;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.List;

/**
 * store list view
 */

public interface StoreFilterView {
    void showStores(List<Store> stores);

    boolean hasView();

    VisibleRegion getSearchMarker();

    void showResult(FilterResultCallback result);

    void onError(Throwable throwable);

    void showEmpty();

    void showStore(Store store);

    void hideLoading();
}
