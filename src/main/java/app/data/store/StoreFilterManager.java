/*
 * Holds a store-list filter and a promo filter in an in-memory store and changes them on request.
 * Each change fetches a filter by its key ("store_filter" or "promo_filter"), changes it in place
 * and writes it back with addOrUpdate. Conditions added by the filter methods accumulate across
 * calls. observeStoreFilter emits the current store filter once and then completes.
 */
package app.data.store;

import promo.filter.PromoFilterGroup;
import app.storage.InMemoryStore;
import app.storage.Store;
import app.store.model.StoreFilter;
import app.store.model.StoreFilterSelector;
import app.store.model.StoreListFilter;

import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.store.network.model.DistanceFilter;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;

import rx.Observable;

import java.util.List;

public class StoreFilterManager {

    /**
     * Filled in the constructor. Every method calls methods on the value returned by get without a
     * null check, so the keys used must resolve to stored filters.
     */
    private Store<String, StoreFilter> filterCache = new InMemoryStore();

    public StoreFilterManager() {
        filterCache.insert(new StoreListFilter());
        filterCache.insert(new PromoFilterGroup());
    }

    /**
     * Adds an AND-joined WHERE_IN condition on store id, labelled with title. Nothing is removed,
     * so each call adds one more condition.
     */
    public void filterByStoreIds(String  title, List<String> storeIds) {
        StoreFilter filters = filterCache.get("store_filter");
        filters.addCondition(new FilterCondition(
                storeIds,
                StoreFilterSelector.STORE_ID.selectorValue,
                FilterClause.ComparisonOperator.WHERE_IN,
                FilterClause.FilterJoin.AND, title));
        filterCache.addOrUpdate(filters);
    }

    /**
     * Gives the same location to both the store filter and the promo filter. A distance sort is
     * set only for a non-null location. A null location is still passed to setLocation, but no
     * sort order is set, so any earlier sort order is left as it was.
     */
    public void applyDistanceFilter(PosLocation location) {
        StoreFilter storeDistanceFilters = filterCache.get("store_filter");
        storeDistanceFilters.setLocation(location);
        if(location != null) {
            storeDistanceFilters.setSortOrder(new DistanceFilter(StoreFilterSelector.DISTANCE.selectorValue, false));
        }
        filterCache.addOrUpdate(storeDistanceFilters);
        StoreFilter promoDistanceFilters = filterCache.get("promo_filter");
        promoDistanceFilters.setLocation(location);
        if(location != null) {
            promoDistanceFilters.setSortOrder(new DistanceFilter(StoreFilterSelector.DISTANCE.selectorValue, false));
        }
        filterCache.addOrUpdate(promoDistanceFilters);
    }

    /**
     * Uses the CONTAINS operator, not a prefix comparison, joined with AND to the existing
     * conditions.
     */
    public void filterByName(String namePrefix) {
        StoreFilter filters = filterCache.get("store_filter");
        filters.addCondition(new FilterCondition(namePrefix, StoreFilterSelector.NAME.selectorValue,
                FilterClause.ComparisonOperator.CONTAINS, FilterClause.FilterJoin.AND));
        filterCache.addOrUpdate(filters);
    }

    public StoreFilter getPromoFilter() {
        return filterCache.get("promo_filter");
    }

    /**
     * Observable.create runs its body on each subscription, so each subscriber gets the filter as
     * it is at subscribe time and none of the later changes.
     */
    public Observable<StoreFilter> observeStoreFilter() {
        return Observable.create(subscriber -> {
            subscriber.onNext(filterCache.get("store_filter"));
            subscriber.onCompleted();
        });
    }

    /**
     * Removes every condition keyed by the favorite selector from the store filter and adds none.
     */
    public void filterFavorites() {
        StoreFilter storeListFilter = filterCache.get("store_filter");
        storeListFilter.removeConditionsByKey(StoreFilterSelector.FAVORITE.selectorValue);
    }

    public void saveFilter(StoreFilter storeFilter) {
        filterCache.addOrUpdate(storeFilter);
    }
}
