/*
 * Declares the store-related network operations the app calls. One-shot lookups return RxJava
 * Singles, while favourites, search, filtering and door state return Observables;
 * RetrofitStoresService implements all of them over StoresApi.
 */
package com.mirotra.customer.core.store.network;

import app.network.response.ApiResponse;
import app.store.model.StoreFilter;

import com.mirotra.customer.core.store.network.model.DeliveryZoneDto;
import com.mirotra.customer.core.store.network.model.OrderTimeQuery;
import com.mirotra.customer.core.store.network.model.PagedResult;
import com.mirotra.customer.core.store.network.response.MenuResponse;
import com.mirotra.customer.core.store.network.response.MenuUpdatedResponse;
import com.mirotra.customer.core.store.network.response.RefrigeratorStateResponse;
import com.mirotra.customer.core.order.network.dto.ReservationsResponse;
import com.mirotra.customer.core.store.network.response.ReviewsResponse;
import com.mirotra.customer.core.store.network.response.StoreListResponse;
import com.mirotra.customer.core.store.network.response.StoreResponse;
import com.mirotra.customer.core.store.network.response.TenantResponse;

import rx.Observable;
import rx.Single;

import java.util.Date;

public interface StoresService {
    Single<ApiResponse<PagedResult<DeliveryZoneDto>>> getTenantDeliveryZones(OrderTimeQuery query);

    /**
     * requestKey groups searches: in RetrofitStoresService, a new call with the same key cancels a
     * previous call that is still running.
     */
    Observable<StoreListResponse> searchStores(StoreFilter stores, int skip, int take, String requestKey);

    Single<ApiResponse> openRefrigerator(String deviceId);

    Observable<ApiResponse> removeFromFavorite(String storeId);

    /**
     * fromTimeMs and toTimeMs are Date values placed unchanged into the ReservationRequest body,
     * alongside the string targetDate.
     */
    Single<ReservationsResponse> getReservations(String storeId, String targetDate, Date fromTimeMs, Date toTimeMs);

    Single<StoreResponse> getStore(String id);

    Single<ReviewsResponse> getReviews(String storeId, int skip, int take);

    Single<MenuUpdatedResponse> getMenuUpdated(String storeId);

    Single<TenantResponse> getTenant(String alias);

    Observable<ApiResponse> addToFavorite(String storeId);

    /**
     * targetDateTime is sent to the server ISO-formatted through FormatUtils.formatIso.
     */
    Single<MenuResponse> getMenu(String storeId, Date targetDateTime);

    Observable<StoreListResponse> getFilteredStores(StoreFilter stores, int skip, int take);

    Observable<RefrigeratorStateResponse> getRefrigeratorDoorState(String deviceId);
}
