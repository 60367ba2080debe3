/*
 * Implements StoresService over the Retrofit StoresApi obtained from ApiLocator, turning each
 * endpoint call into an RxJava Single or Observable. Single-returning methods hand a call factory
 * to RequestExecutor.executeRetrofitRequest. Observable-returning methods enqueue the call
 * themselves, passing a RequestExecutor callback that emits the response body once and completes,
 * or forwards the error. Most endpoints attach the token from PosAccount.getToken();
 * getTenantDeliveryZones, getReviews, getMenuUpdated and getTenant send none. searchStores also
 * tracks in-flight calls under a caller-supplied key, so a new search can cancel the previous one.
 */
package com.mirotra.customer.core.store.network;

import app.common.utils.ApiLocator;
import app.network.response.ApiResponse;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.store.model.StoreFilter;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.order.network.dto.ReservationRequest;
import com.mirotra.customer.core.store.network.model.DeviceRegistration;
import com.mirotra.customer.core.store.network.model.ListQuery;
import com.mirotra.customer.core.store.network.model.NearbyStoresQuery;
import com.mirotra.customer.core.store.network.model.StoreIdsRequest;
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
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class RetrofitStoresService implements StoresService {

    public static final String TAG = "RetrofitStoreNetworkService";

    /**
     * Maps a search key to the latest Retrofit call made under it. An entry is added when a
     * searchStores Observable is subscribed and removed when that call succeeds or fails.
     */
    private final Map<String, Call> pendingCalls = new HashMap<>();

    @Override
    public Single<ApiResponse<PagedResult<DeliveryZoneDto>>> getTenantDeliveryZones(OrderTimeQuery query) {
        return RequestExecutor.executeRetrofitRequest(() -> {
            return ApiLocator.getStoresApi().getTenantDeliveryZones(query);
        });
    }

    @Override
    public Observable<StoreListResponse> searchStores(StoreFilter filter, int skip, int take, String requestKey) {
        // Cancel the previous request made under the same key
        Call pendingCall = pendingCalls.get(requestKey);
        // This check runs when searchStores is called, not when its result is subscribed, so the
        // earlier call is cancelled even if the new Observable is never subscribed. A call is
        // cancelled only if it has been executed and is not already cancelled.
        if (pendingCall != null && !pendingCall.isCanceled() && pendingCall.isExecuted())
            pendingCall.cancel();

        // Nothing is sent until subscription, and each subscription builds and enqueues a fresh
        // call with the token current at that moment.
        return Observable.create(emitter -> {
            Call<StoreListResponse> call = ApiLocator.getStoresApi().getFilteredStores(new NearbyStoresQuery(filter, skip, take), PosAccount.getToken());
            // The call is stored before it is enqueued, so a later search under the same key can
            // find and cancel it while it is still running.
            pendingCalls.put(requestKey, call);

            // RequestExecutor acts as the Retrofit callback here, taking a success handler and an
            // error handler. On success the key's entry is dropped before the body is emitted.
            call.enqueue(new RequestExecutor<>(responseBody -> {
                pendingCalls.remove(requestKey);
                emitter.onNext(responseBody);
                emitter.onCompleted();
            }, throwable -> {
                // Failures are logged through AppLogger before they reach the subscriber; the
                // other Observable methods in this class forward errors without logging.
                pendingCalls.remove(requestKey);
                AppLogger.logException(throwable);
                emitter.onError(throwable);
            }));
        });
    }

    @Override
    public Single<ApiResponse> openRefrigerator(String deviceId) {
        return RequestExecutor.executeRetrofitRequest(() -> {
            // The device id is wrapped in a DeviceRegistration body instead of being sent as a
            // query parameter.
            return ApiLocator.getStoresApi().openRefrigerator(new DeviceRegistration(deviceId), PosAccount.getToken());
        });
    }

    @Override
    public Observable<ApiResponse> removeFromFavorite(String storeId) {
        // The result is an Observable that emits the single response body and then completes.
        // Errors go straight to onError, with no logging and no key tracking.
        return Observable.create(emitter -> {
            ApiLocator.getStoresApi().removeFromFavorite(new StoreIdsRequest(storeId), PosAccount.getToken())
                    .enqueue(new RequestExecutor<>(responseBody -> {
                emitter.onNext(responseBody);
                emitter.onCompleted();
            }, emitter::onError));
        });
    }

    @Override
    public Single<ReservationsResponse> getReservations(String storeId, String targetDate, Date fromTimeMs, Date toTimeMs) {
        return RequestExecutor.executeRetrofitRequest(() -> {
            // The four arguments are bundled into one ReservationRequest body, and the Date values
            // are passed through unchanged.
            return ApiLocator.getStoresApi().getReservations(new ReservationRequest(storeId, targetDate, fromTimeMs, toTimeMs), PosAccount.getToken());
        });
    }

    @Override
    public Single<StoreResponse> getStore(String storeId) {
        return RequestExecutor.executeRetrofitRequest(() -> {
            return ApiLocator.getStoresApi().getStore(storeId, PosAccount.getToken());
        });
    }

    @Override
    public Single<ReviewsResponse> getReviews(String storeId, int skip, int take) {
        return RequestExecutor.executeRetrofitRequest(() -> {
            // storeId goes in the query string, while skip and take travel in the body as a
            // ListQuery.
            return ApiLocator.getStoresApi().getReviews(storeId, new ListQuery(skip, take));
        });
    }

    @Override
    public Single<MenuUpdatedResponse> getMenuUpdated(String storeId) {
        return RequestExecutor.executeRetrofitRequest(() -> {
            return ApiLocator.getStoresApi().getMenuUpdated(storeId);
        });
    }

    @Override
    public Single<TenantResponse> getTenant(String alias) {
        return RequestExecutor.executeRetrofitRequest(() -> {
            return ApiLocator.getStoresApi().getTenant(alias);
        });
    }

    @Override
    public Observable<ApiResponse> addToFavorite(String storeId) {
        // Same single-emission pattern as removeFromFavorite, posting to the AddToFavorite
        // endpoint.
        return Observable.create(emitter -> {
            ApiLocator.getStoresApi().addToFavorite(new StoreIdsRequest(storeId), PosAccount.getToken())
                    .enqueue(new RequestExecutor<>(responseBody -> {
                        emitter.onNext(responseBody);
                        emitter.onCompleted();
                    }, emitter::onError));
        });
    }

    @Override
    public Single<MenuResponse> getMenu(String storeId, Date targetDateTime) {
        return RequestExecutor.executeRetrofitRequest(() -> {
            // The Date is formatted by FormatUtils.formatIso and sent as the targetDateTime query
            // parameter of GetMenu2.
            return ApiLocator.getStoresApi().getMenu2(storeId, FormatUtils.formatIso(targetDateTime), PosAccount.getToken());
        });
    }

    @Override
    public Observable<StoreListResponse> getFilteredStores(StoreFilter stores, int skip, int take) {
        // Same request as searchStores, but without key tracking, so overlapping calls are never
        // cancelled against each other.
        return Observable.create(emitter -> {
            ApiLocator.getStoresApi().getFilteredStores(new NearbyStoresQuery(stores, skip, take), PosAccount.getToken())
                    .enqueue(new RequestExecutor<>(responseBody -> {
                        emitter.onNext(responseBody);
                        emitter.onCompleted();
                    }, emitter::onError));
        });
    }

    @Override
    public Observable<RefrigeratorStateResponse> getRefrigeratorDoorState(String deviceId) {
        return Observable.create(emitter -> {
            // The device id is sent as a query parameter, and the single door-state response is
            // emitted and then completed.
            ApiLocator.getStoresApi().doorStateRefrigerator(deviceId, PosAccount.getToken())
                    .enqueue(new RequestExecutor<>(responseBody -> {
                        emitter.onNext(responseBody);
                        emitter.onCompleted();
                    }, emitter::onError));
        });
    }
}
