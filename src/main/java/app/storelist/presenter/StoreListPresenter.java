/*
 * Drives a store list and map screen. Each load subscribes to the shared filter from the
 * application's store filter manager, rewrites its conditions (tenant alias, map polygon,
 * favourites, name, distance), pushes condition counts to the view, queries StoreRepository and
 * hands the stores to FilterPresenterView. Three loaders differ in their handling of the polygon
 * condition: loadNearbyStores strips it, loadStoresInRegion sets it from the visible map area, and
 * loadStores strips it and adds the tenant alias. The toggles, searches and restores change the
 * filter first and then call one of these loaders. Across calls the presenter keeps the last
 * filter seen, the paging state recorded at the last load and a guard against overlapping
 * favourite requests.
 */
package app.storelist.presenter;

import static app.store.model.StoreFilterSelector.FAVORITE;
import static app.store.model.StoreFilterSelector.NAME;
import static app.store.model.StoreFilterSelector.POLYLINE;
import static app.store.model.StoreFilterSelector.TENANT_ALIAS;
import static com.mirotra.customer.core.store.network.model.FilterClause.FilterJoin.AND;
import static com.mirotra.customer.core.store.network.model.FilterClause.ComparisonOperator.EQUALS;
import static com.mirotra.customer.core.store.network.model.FilterClause.ComparisonOperator.EXISTS;

import android.location.LocationManager;
import android.text.TextUtils;

import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.data.store.StoreRepository;
import app.filter.view.PagingState;
import app.filter.view.StoreItemsProvider;
import app.menu.model.FilterResultCallback;
import app.store.model.StoreFilter;
import app.store.model.StoreListFilter;
import app.filter.contract.FilterPresenterView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class StoreListPresenter {
    public static final int LOCATION_TIMEOUT_SECONDS = 3;
    public static final int PAGE_SIZE = 100;
    private static final String TAG = "StoreListPresenter";
    /**
     * Package-visible so StoreListPresenterMembersInjector.injectLocationManager can assign it;
     * both location-based loaders call isProviderEnabled on it, so it must be set before either
     * runs.
     */
    LocationManager locationManager;
    /**
     * The last filter emitted to a loader or restored from JSON. It is null until then, and
     * openFilter, openFilterDetails and showFilterSummary read it as it stands.
     */
    private StoreFilter currentFilter;
    /**
     * True while an add or remove favourite request is in flight; setStoreFavorite ignores calls
     * while it is set.
     */
    private boolean favoriteUpdating;
    private final PagingState locationState;
    private final FilterPresenterView view;
    private final String alias;
    private final StoreItemsProvider locationSource;
    private final StoreRepository storeRepository;
    /**
     * PagingState.isLoading() as recorded at the last load. onLocationStateChanged compares the
     * current value against it to decide whether to reload, and each FilterResultCallback carries
     * it.
     */
    private boolean locationEnabled;

    public StoreListPresenter(FilterPresenterView filterPresenterView, String alias, StoreItemsProvider storeItemsProvider, PagingState pagingState) {
        this.locationState = pagingState;
        Application.getInstance().getImageCache().injectMembers(this);
        this.view = filterPresenterView;
        this.alias = alias;
        this.locationSource = storeItemsProvider;
        this.storeRepository = Application.getComponent().getStoreRepository();
        // Seeding the value here means the first onLocationStateChanged reloads only if the paging
        // state changed since construction.
        this.locationEnabled = pagingState.isLoading();
    }

    /**
     * Works like loadNearbyStores but also restricts results to the tenant alias. It runs after a
     * restore, a name change or a location lookup.
     */
    private void loadStores() {
        this.view.hideLoading();
        // The paging value is recorded before the query so that onLocationStateChanged can later
        // tell whether it changed; the same value drives setVisible.
        boolean isLoading = this.locationState.isLoading();
        this.locationEnabled = isLoading;
        this.view.setVisible(isLoading);
        Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.currentFilter = storeFilter;
                // Drops any map polygon left by loadStoresInRegion, so the list is not limited to
                // the last visible area.
                storeFilter.removeConditionsByKey(POLYLINE.selectorValue);
                // The alias condition is added only when alias is not empty according to
                // CollectionUtils.isEmpty, and it is added on every emission of the filter.
                if (!CollectionUtils.isEmpty(StoreListPresenter.this.alias)) {
                    storeFilter.addCondition(new FilterCondition(StoreListPresenter.this.alias, TENANT_ALIAS.selectorValue, EQUALS, AND));
                }
                return storeFilter;
            }
        }).map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                // Because this runs after the alias condition is added, the condition count sent
                // to the view includes it.
                StoreListPresenter.this.updateFilterViews(storeFilter);
                return storeFilter;
            }
        }).flatMap(new Func1<StoreFilter, Observable<FilterResultCallback>>() {
            public Observable<FilterResultCallback> call(final StoreFilter storeFilter) {
                // Passes 0 and the view's current page as the second and third arguments, with TAG
                // as the last.
                return StoreListPresenter.this.storeRepository.searchOrders(storeFilter, 0, StoreListPresenter.this.view.getCurrentPage(), StoreListPresenter.TAG).map(new Func1<List<Store>, FilterResultCallback>() {
                    public FilterResultCallback call(List<Store> list) {
                        // locationEnabled is read when the result arrives, so a load started later
                        // can change the value this result carries.
                        return new FilterResultCallback(list, storeFilter.getLocation(), StoreListPresenter.this.locationEnabled);
                    }
                });
            }
        }).subscribe(new Action1<FilterResultCallback>() {
            public void call(FilterResultCallback filterResultCallback) {
                StoreListPresenter.this.view.showResult(filterResultCallback);
            }
        }, new Action1<Throwable>() {
            public void call(Throwable error) {
                // A failure anywhere in the chain, including an exception thrown inside a map
                // step, ends this subscription and goes to view.onError.
                StoreListPresenter.this.view.onError(error);
            }
        });
    }

    // Takes the first location update, giving up after three seconds.
    private Observable<PosLocation> fetchLocation() {
        // Because take(1) completes after the first item, the timeout covers only the wait for
        // that item. A timeout reaches subscribers as an error, delivered on the main thread like
        // the item itself.
        return this.locationSource.observeItems().take(1).timeout(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Puts a distance filter from the location into the shared filter and then shows it; callers
     * reload afterwards so that the query sees the new filter.
     */
    private void applySelectedStore(PosLocation posLocation) {
        Application.getComponent().getStoreFilterManager().applyDistanceFilter(posLocation);
        this.view.showPrice(posLocation);
    }

    /**
     * Sends the condition count to setPosition and whether a FAVORITE condition exists to
     * setLoading. The favourite toggles set the same flag directly as they flip the condition.
     */
    private void updateFilterViews(StoreFilter storeFilter) {
        this.view.setPosition(storeFilter.getConditionCount());
        this.view.setLoading(storeFilter.findCondition(FAVORITE) != null);
    }

    /**
     * Fetches one page through fetchOrders with the caller's offset and limit, and leaves the
     * polygon, the alias, the view counts and locationEnabled alone. Any error shows the empty
     * state rather than calling onError.
     */
    public void loadStoresPage(final int offset, final int limit) {
        Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.currentFilter = storeFilter;
                return storeFilter;
            }
        }).flatMap(new Func1<StoreFilter, Observable<List<Store>>>() {
            public Observable<List<Store>> call(StoreFilter storeFilter) {
                return Application.getComponent().getStoreRepository().fetchOrders(storeFilter, offset, limit);
            }
        }).subscribe(new Action1<List<Store>>() {
            public void call(List<Store> list) {
                StoreListPresenter.this.view.showStores(list);
            }
        }, new Action1<Throwable>() {
            public void call(Throwable error) {
                StoreListPresenter.this.view.showEmpty();
            }
        });
    }

    /**
     * Reloads only when PagingState.isLoading() differs from the value recorded at the last load.
     * For example, if the last load recorded false and the state is now true, this reloads; that
     * reload records true, so a repeat call while the state is still true does nothing. A null
     * region falls back to the nearby load.
     */
    public void onLocationStateChanged(VisibleRegion visibleRegion) {
        boolean isLoading = this.locationState.isLoading();
        if (this.locationEnabled != isLoading) {
            if (visibleRegion != null) {
                loadStoresInRegion(visibleRegion);
            } else {
                loadNearbyStores();
            }
        }
    }

    /**
     * Passes currentFilter, which is null if no filter has been emitted or restored yet.
     */
    public void openFilter() {
        this.view.showFilter(this.currentFilter);
    }

    /**
     * Flips the FAVORITE condition, adding it when absent and removing it when present, and sets
     * the view flag to match. It then reloads without a map polygon.
     */
    public void toggleFavorite() {
        this.view.hideLoading();
        Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                if (storeFilter.findCondition(FAVORITE) == null) {
                    storeFilter.addCondition(new FilterCondition(FAVORITE.selectorValue, EQUALS, AND));
                    StoreListPresenter.this.view.setLoading(true);
                } else {
                    storeFilter.removeConditionsByKey(FAVORITE.selectorValue);
                    StoreListPresenter.this.view.setLoading(false);
                }
                return storeFilter;
            }
        }).subscribe(new Action1<StoreFilter>() {
            public void call(StoreFilter storeFilter) {
                StoreListPresenter.this.loadNearbyStores();
            }
        }, new Action1<Throwable>() {
            public void call(Throwable error) {
                StoreListPresenter.this.view.onError(error);
            }
        });
    }

    /**
     * Makes the same flip as toggleFavorite, but the added condition carries the value "1" and the
     * reload is limited to the given map region.
     */
    public void toggleFavoriteInRegion(final VisibleRegion visibleRegion) {
        this.view.hideLoading();
        Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                if (storeFilter.findCondition(FAVORITE) == null) {
                    storeFilter.addCondition(new FilterCondition("1", FAVORITE.selectorValue, EQUALS, AND));
                    StoreListPresenter.this.view.setLoading(true);
                } else {
                    storeFilter.removeConditionsByKey(FAVORITE.selectorValue);
                    StoreListPresenter.this.view.setLoading(false);
                }
                return storeFilter;
            }
        }).subscribe(new Action1<StoreFilter>() {
            public void call(StoreFilter storeFilter) {
                StoreListPresenter.this.loadStoresInRegion(visibleRegion);
            }
        }, new Action1<Throwable>() {
            public void call(Throwable error) {
                StoreListPresenter.this.view.onError(error);
            }
        });
    }

    /**
     * Does the same as openFilter.
     */
    public void openFilterDetails() {
        this.view.showFilter(this.currentFilter);
    }

    /**
     * Replaces the filter with one parsed from JSON and saves it to the filter manager first, so
     * the loadStores query that follows reads it. The title is the NAME condition's value, or an
     * empty string when there is no NAME condition.
     */
    public void restoreFilterFromJson(String json) {
        this.currentFilter = JsonUtils.getGson().fromJson(json, StoreListFilter.class);
        Application.getComponent().getStoreFilterManager().saveFilter(this.currentFilter);
        this.view.showPrice(this.currentFilter.getLocation());
        updateFilterViews(this.currentFilter);
        FilterClause findCondition = this.currentFilter.findCondition(NAME);
        this.view.showTitle(findCondition != null ? (String) findCondition.value : "");
        loadStores();
    }

    /**
     * Restores the filter the same way as restoreFilterFromJson, but reloads inside the given
     * region, or nearby when the region is null, instead of calling loadStores.
     */
    public void restoreFilterFromJsonInRegion(String json, VisibleRegion visibleRegion) {
        this.currentFilter = JsonUtils.getGson().fromJson(json, StoreListFilter.class);
        Application.getComponent().getStoreFilterManager().saveFilter(this.currentFilter);
        this.view.showPrice(this.currentFilter.getLocation());
        updateFilterViews(this.currentFilter);
        FilterClause findCondition = this.currentFilter.findCondition(NAME);
        this.view.showTitle(findCondition != null ? (String) findCondition.value : "");
        if (visibleRegion != null) {
            loadStoresInRegion(visibleRegion);
        } else {
            loadNearbyStores();
        }
    }

    /**
     * Null or empty JSON does nothing. Otherwise the parsed location is applied the same way as in
     * applySelectedStore, and loadStores reloads the list.
     */
    public void restoreSelectedStore(String json) {
        if (!TextUtils.isEmpty(json)) {
            PosLocation posLocation = JsonUtils.getGson().fromJson(json, PosLocation.class);
            Application.getComponent().getStoreFilterManager().applyDistanceFilter(posLocation);
            this.view.showPrice(posLocation);
            loadStores();
        }
    }

    /**
     * Only shows the parsed location through showTotal; the filter and the list stay unchanged.
     */
    @Deprecated
    public void restoreSelectedStoreLegacy(String json) {
        if (!TextUtils.isEmpty(json)) {
            this.view.showTotal(JsonUtils.getGson().fromJson(json, PosLocation.class));
        }
    }

    /**
     * Requires currentFilter to have been set by an earlier load or restore, because a null filter
     * throws here.
     */
    public void showFilterSummary() {
        this.view.showDistance(this.currentFilter.getLocation());
    }

    /**
     * Reloads only when a name is newly entered or differs from the stored one. For example, with
     * no NAME condition and empty text, nameAdded is false and nameChanged needs an existing
     * condition, so nothing reloads; with no NAME condition and the text "pizza", nameAdded is
     * true, so the list reloads. An existing NAME condition triggers a reload when hasValue
     * reports that its value differs from the text.
     */
    public void searchByName(final CharSequence charSequence) {
        Observable<StoreFilter> filterObservable = Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.currentFilter = storeFilter;
                return storeFilter;
            }
        });
        Action1<StoreFilter> onFilter = new Action1<StoreFilter>() {
            public void call(StoreFilter storeFilter) {
                FilterCondition filterCondition = null;
                FilterClause findCondition = storeFilter.findCondition(NAME);
                if (findCondition != null) {
                    filterCondition = findCondition.getCondition();
                }
                boolean nameAdded = filterCondition == null && !TextUtils.isEmpty(charSequence);
                boolean nameChanged = filterCondition != null && !filterCondition.hasValue(String.valueOf(charSequence));
                if (nameAdded || nameChanged) {
                    // filterByName runs before loadStores, so the filter that the reload reads
                    // already holds the new name.
                    Application.getComponent().getStoreFilterManager().filterByName(String.valueOf(charSequence));
                    StoreListPresenter.this.loadStores();
                }
            }
        };
        filterObservable.subscribe(onFilter, new Action1<Throwable>() {
            public void call(Throwable error) {
                // Errors while reading the filter go to onLoadError, whereas the loaders send
                // theirs to onError.
                StoreListPresenter.this.view.onLoadError(error);
            }
        });
    }

    /**
     * Applies the same name check as searchByName, but reloads inside the given region.
     */
    public void searchByNameInRegion(final CharSequence charSequence, final VisibleRegion visibleRegion) {
        Observable<StoreFilter> filterObservable = Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.currentFilter = storeFilter;
                return storeFilter;
            }
        });
        Action1<StoreFilter> onFilter = new Action1<StoreFilter>() {
            public void call(StoreFilter storeFilter) {
                FilterCondition filterCondition = null;
                FilterClause findCondition = storeFilter.findCondition(NAME);
                if (findCondition != null) {
                    filterCondition = findCondition.getCondition();
                }
                boolean nameAdded = filterCondition == null && !TextUtils.isEmpty(charSequence);
                boolean nameChanged = filterCondition != null && !filterCondition.hasValue(String.valueOf(charSequence));
                if (nameAdded || nameChanged) {
                    Application.getComponent().getStoreFilterManager().filterByName(String.valueOf(charSequence));
                    StoreListPresenter.this.loadStoresInRegion(visibleRegion);
                }
            }
        };
        filterObservable.subscribe(onFilter, new Action1<Throwable>() {
            public void call(Throwable error) {
                StoreListPresenter.this.view.onLoadError(error);
            }
        });
    }

    /**
     * Ignores the call while an earlier favourite request is pending and does not queue it. The
     * guard is cleared on both success and failure, so a later call can proceed.
     */
    public void setStoreFavorite(final Store store, boolean favorite) {
        if (!this.favoriteUpdating) {
            this.favoriteUpdating = true;
            if (favorite) {
                Application.getComponent().getStoreApi().addToFavorite(store.storeId).subscribe(new Action1<Object>() {
                    public void call(Object response) {
                        // isFavorite changes only after the server call succeeds.
                        store.isFavorite = Boolean.valueOf(true);
                        StoreListPresenter.this.view.showStore(store);
                        StoreListPresenter.this.favoriteUpdating = false;
                    }
                }, new Action1<Throwable>() {
                    public void call(Throwable error) {
                        // On failure the store is redrawn with its unchanged isFavorite, so the
                        // view shows the previous state.
                        StoreListPresenter.this.view.showStore(store);
                        StoreListPresenter.this.favoriteUpdating = false;
                    }
                });
            } else {
                Application.getComponent().getStoreApi().removeFromFavorite(store.storeId).subscribe(new Action1<Object>() {
                    public void call(Object response) {
                        store.isFavorite = Boolean.valueOf(false);
                        StoreListPresenter.this.view.showStore(store);
                        StoreListPresenter.this.favoriteUpdating = false;
                    }
                }, new Action1<Throwable>() {
                    public void call(Throwable error) {
                        StoreListPresenter.this.view.showStore(store);
                        StoreListPresenter.this.favoriteUpdating = false;
                    }
                });
            }
        }
    }

    /**
     * Both retry and reload simply delegate to loadNearbyStores.
     */
    public void retryLoadStores() {
        loadNearbyStores();
    }

    public void reloadStores() {
        loadNearbyStores();
    }

    /**
     * Does nothing when the view reports filters. Otherwise it clears the shown location, obtains
     * a location, applies it as a distance filter and loads with loadStores.
     */
    public void loadStoresWithLocation() {
        if (!this.view.hasFilters()) {
            this.view.showPrice(null);
            this.view.hideLoading();
            Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
                public StoreFilter call(StoreFilter storeFilter) {
                    StoreListPresenter.this.currentFilter = storeFilter;
                    return storeFilter;
                }
            }).flatMap(new Func1<StoreFilter, Observable<PosLocation>>() {
                public Observable<PosLocation> call(StoreFilter storeFilter) {
                    // Only asks for a fresh location when none is stored and GPS is on.
                    if (storeFilter.getLocation() != null || !StoreListPresenter.this.locationManager.isProviderEnabled("gps")) {
                        // When GPS is off and nothing is stored, this emits null, and
                        // applySelectedStore receives null.
                        return Observable.just(storeFilter.getLocation());
                    }
                    return StoreListPresenter.this.fetchLocation();
                }
            }).subscribe(new Action1<PosLocation>() {
                public void call(PosLocation posLocation) {
                    StoreListPresenter.this.applySelectedStore(posLocation);
                    StoreListPresenter.this.loadStores();
                }
            }, new Action1<Throwable>() {
                // A failed or timed-out lookup is logged, and the list still loads without a new
                // distance filter.
                public void call(Throwable error) {
                    AppLogger.logException(new RuntimeException(error));
                    StoreListPresenter.this.loadStores();
                }
            });
        }
    }

    /**
     * Follows the same flow as loadStoresWithLocation, but without the hasFilters check, and it
     * reloads inside the given region.
     */
    public void loadStoresWithLocationInRegion(final VisibleRegion visibleRegion) {
        this.view.showPrice(null);
        this.view.hideLoading();
        Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.currentFilter = storeFilter;
                return storeFilter;
            }
        }).flatMap(new Func1<StoreFilter, Observable<PosLocation>>() {
            public Observable<PosLocation> call(StoreFilter storeFilter) {
                if (storeFilter.getLocation() != null || !StoreListPresenter.this.locationManager.isProviderEnabled("gps")) {
                    return Observable.just(storeFilter.getLocation());
                }
                return StoreListPresenter.this.fetchLocation();
            }
        }).subscribe(new Action1<PosLocation>() {
            public void call(PosLocation posLocation) {
                StoreListPresenter.this.applySelectedStore(posLocation);
                StoreListPresenter.this.loadStoresInRegion(visibleRegion);
            }
        }, new Action1<Throwable>() {
            public void call(Throwable error) {
                AppLogger.logException(new RuntimeException(error));
                StoreListPresenter.this.loadStoresInRegion(visibleRegion);
            }
        });
    }

    /**
     * Loads stores for the shared filter with any map polygon removed. The favourite toggle,
     * retry, reload and region-less fallbacks all end up here.
     */
    public void loadNearbyStores() {
        this.view.hideLoading();
        boolean isLoading = this.locationState.isLoading();
        this.locationEnabled = isLoading;
        this.view.setVisible(isLoading);
        Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.currentFilter = storeFilter;
                // Removing the polygon lets a list load cover more than the last visible map area.
                storeFilter.removeConditionsByKey(POLYLINE.selectorValue);
                return storeFilter;
            }
        }).map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.updateFilterViews(storeFilter);
                return storeFilter;
            }
        }).flatMap(new Func1<StoreFilter, Observable<FilterResultCallback>>() {
            public Observable<FilterResultCallback> call(final StoreFilter storeFilter) {
                return StoreListPresenter.this.storeRepository.searchOrders(storeFilter, 0, StoreListPresenter.this.view.getCurrentPage(), StoreListPresenter.TAG).map(new Func1<List<Store>, FilterResultCallback>() {
                    public FilterResultCallback call(List<Store> list) {
                        return new FilterResultCallback(list, storeFilter.getLocation(), StoreListPresenter.this.locationEnabled);
                    }
                });
            }
        }).subscribe(new Action1<FilterResultCallback>() {
            public void call(FilterResultCallback filterResultCallback) {
                StoreListPresenter.this.view.showResult(filterResultCallback);
            }
        }, new Action1<Throwable>() {
            public void call(Throwable error) {
                StoreListPresenter.this.view.onError(error);
            }
        });
    }

    /**
     * Limits the query to the visible map area by encoding its four corners with
     * FormatUtils.encodePath into a POLYLINE condition. visibleRegion must be non-null; a null
     * region fails inside the map step, and the error reaches onError.
     */
    public void loadStoresInRegion(final VisibleRegion visibleRegion) {
        this.view.hideLoading();
        boolean isLoading = this.locationState.isLoading();
        this.locationEnabled = isLoading;
        this.view.setVisible(isLoading);
        Application.getComponent().getStoreFilterManager().observeStoreFilter().map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.currentFilter = storeFilter;
                // Corners of the visible map area, in polygon order.
                List<LatLng> arrayList = new ArrayList<>();
                arrayList.add(visibleRegion.nearLeft);
                arrayList.add(visibleRegion.nearRight);
                arrayList.add(visibleRegion.farRight);
                arrayList.add(visibleRegion.farLeft);
                // addCondition replaces any previous polygon condition with the current one.
                storeFilter.addCondition(new FilterCondition(FormatUtils.encodePath(arrayList), POLYLINE.selectorValue, EXISTS, AND));
                return storeFilter;
            }
        }).map(new Func1<StoreFilter, StoreFilter>() {
            public StoreFilter call(StoreFilter storeFilter) {
                StoreListPresenter.this.updateFilterViews(storeFilter);
                return storeFilter;
            }
        }).flatMap(new Func1<StoreFilter, Observable<FilterResultCallback>>() {
            public Observable<FilterResultCallback> call(final StoreFilter storeFilter) {
                // The third argument is the literal 100, equal to PAGE_SIZE, where the other
                // loaders pass view.getCurrentPage().
                return StoreListPresenter.this.storeRepository.searchOrders(storeFilter, 0, 100, StoreListPresenter.TAG).map(new Func1<List<Store>, FilterResultCallback>() {
                    public FilterResultCallback call(List<Store> list) {
                        return new FilterResultCallback(list, storeFilter.getLocation(), StoreListPresenter.this.locationEnabled);
                    }
                });
            }
        }).subscribe(new Action1<FilterResultCallback>() {
            public void call(FilterResultCallback filterResultCallback) {
                StoreListPresenter.this.view.showResult(filterResultCallback);
            }
        }, new Action1<Throwable>() {
            public void call(Throwable error) {
                StoreListPresenter.this.view.onError(error);
            }
        });
    }
}
