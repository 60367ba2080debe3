/*
 * Loads stores, store details, promos and reviews from the store API. Only store details are
 * cached, in memory by store id, as timestamped snapshots that count only within the session
 * timeout. getStore and getPromos read through that cache, and fetchStore with reload set bypasses
 * it but still refreshes it. List, search and review calls go to the API every time. A
 * store-not-found error from the API empties the whole cache.
 */
package app.data.store;

import android.text.TextUtils;

import app.constants.Constants;
import app.store.model.StoreFilter;
import app.store.model.StoreSnapshot;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.core.store.network.response.ReviewsResponse;

import rx.Observable;
import rx.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreRepository {

    /**
     * Keyed by the storeId carried in each response.
     */
    private Map<String, StoreSnapshot> storeCache = new HashMap<>();

    /**
     * An entry counts only while it is younger than SESSION_TIMEOUT_MS, measured from its snapshot
     * timestamp. An expired entry stays in the map but yields null, which makes fetchStore fetch
     * again and overwrite it.
     */
    private StoreDetails getCachedStore(String storeId) {
        StoreSnapshot store = storeCache.get(storeId);
        if (store != null && System.currentTimeMillis() - store.timestamp < Constants.SESSION_TIMEOUT_MS) {
            return store.store;
        } else {
            return null;
        }
    }

    /**
     * Replaces the map instead of clearing it in place.
     */
    public void clearCache() {
        storeCache = new HashMap<>();
    }

    /**
     * Pages through stores by offset and limit, keeping only the first emission.
     */
    public Observable<List<Store>> fetchOrders(StoreFilter filters, int offset, int limit) {
        return Application.getComponent()
                .getStoreApi().getFilteredStores(filters, offset, limit)
                .map(r -> r.result.stores)
                .limit(1);
    }

    /**
     * Same as fetchOrders with a search string added; limit(1) passes only the first emission and
     * then completes.
     */
    public Observable<List<Store>> searchOrders(StoreFilter filters, int offset, int limit, String searchString) {
        return Application.getComponent()
                .getStoreApi().searchStores(filters, offset, limit, searchString)
                .map(r -> r.result.stores)
                .limit(1);
    }

    public Single<StoreDetails> getStore(String storeId) {
        return fetchStore(storeId, false);
    }

    /**
     * A null or empty id fails with StoreNotFoundException and makes no network call. reload true
     * skips the cache lookup, but the result is still stored.
     */
    public Single<StoreDetails> fetchStore(String storeId, boolean reload) {
        if (TextUtils.isEmpty(storeId)) {
            return Single.error(new StoreNotFoundException());
        }

        StoreDetails storeDetails = null;

        if (!reload) {
            storeDetails = getCachedStore(storeId);
        }

        if (storeDetails != null) {
            return Single.just(storeDetails);
        }

        return Application.getComponent().getStoreApi().getStore(storeId)
                .map(response -> response.result)
                .doOnSuccess(store -> storeCache.put(store.storeId, new StoreSnapshot(store)))
                .doOnError(throwable -> {
                    // Empties the whole cache, not just this store's entry; doOnError only
                    // observes the error, so it still reaches the subscriber.
                    if (throwable instanceof PosErrorContainer &&
                            ((PosErrorContainer) throwable).hasError(ErrorCode.STORE_NOT_FOUND)) {
                        clearCache();
                    }
                });
    }

    /**
     * Goes through getStore, so promos come from a cached snapshot while it is still within the
     * timeout.
     */
    public Single<List<PromoItem>> getPromos(String storeId) {
        return getStore(storeId)
                .map(store -> store.promotionalCampaigns);
    }

    public Single<ReviewsResponse.Payload> fetchStoreFeedback(String storeId, int offset, int limit) {
        return Application.getComponent()
                .getStoreApi().getReviews(storeId, offset, limit)
                .map(response -> response.result);
    }
}
