/*
 * Declares the Retrofit HTTP endpoints behind StoresService. Each method maps to a relative path
 * under the Stores or Vending routes and returns an unexecuted Call. Request objects are sent as
 * JSON bodies and simple ids as query parameters; where required, the user token is sent in an
 * "Auth" header.
 */
package com.mirotra.customer.core.store.network;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.order.network.dto.ReservationRequest;
import com.mirotra.customer.core.store.network.model.StoreIdsRequest;
import com.mirotra.customer.core.store.network.model.OrderTimeQuery;
import com.mirotra.customer.core.store.network.model.ListQuery;
import com.mirotra.customer.core.store.network.model.NearbyStoresQuery;
import com.mirotra.customer.core.store.network.model.PagedResult;
import com.mirotra.customer.core.store.network.model.DeliveryZoneDto;
import com.mirotra.customer.core.store.network.model.DeviceRegistration;
import com.mirotra.customer.core.store.network.response.StoreListResponse;
import com.mirotra.customer.core.store.network.response.MenuResponse;
import com.mirotra.customer.core.store.network.response.MenuUpdatedResponse;
import com.mirotra.customer.core.store.network.response.RefrigeratorStateResponse;
import com.mirotra.customer.core.order.network.dto.ReservationsResponse;
import com.mirotra.customer.core.store.network.response.ReviewsResponse;
import com.mirotra.customer.core.store.network.response.StoreResponse;
import com.mirotra.customer.core.store.network.response.TenantResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * RetrofitStoresService obtains instances through ApiLocator.getStoresApi(), and each path is
 * resolved against the base URL of that Retrofit instance.
 */
public interface StoresApi {
    /**
     * Sent without an Auth header; the result is a paged list of delivery zones wrapped in
     * ApiResponse.
     */
    @POST("Stores/GetTenantDeliveryZones")
    Call<ApiResponse<PagedResult<DeliveryZoneDto>>> getTenantDeliveryZones(@Body OrderTimeQuery query);

    @POST("Stores/GetFiltered")
    Call<StoreListResponse> getFilteredStores(@Body NearbyStoresQuery query, @Header("Auth") String token);

    @POST("Vending/OpenRefrigerator")
    Call<ApiResponse> openRefrigerator(@Body DeviceRegistration device, @Header("Auth") String token);

    /**
     * Both favourite endpoints take a StoreIdsRequest list body, even though the service sends
     * only one id at a time.
     */
    @POST("Stores/RemoveFromFavorite")
    Call<StoreListResponse> removeFromFavorite(@Body StoreIdsRequest stores, @Header("Auth") String token);

    @POST("Stores/GetReservations")
    Call<ReservationsResponse> getReservations(@Body ReservationRequest data, @Header("Auth") String token);

    /**
     * A GET request in which storeId is a query parameter and the token is sent in the Auth
     * header.
     */
    @GET("Stores/Get")
    Call<StoreResponse> getStore(@Query("storeId") String storeId, @Header("Auth") String token);

    /**
     * A POST that combines a storeId query parameter with a ListQuery paging body and sends no
     * token.
     */
    @POST("Stores/GetReviews")
    Call<ReviewsResponse> getReviews(@Query("storeId") String storeId, @Body ListQuery query);

    @GET("Stores/GetMenuUpdated")
    Call<MenuUpdatedResponse> getMenuUpdated(@Query("storeId") String storeId);

    @GET("Stores/GetTenant")
    Call<TenantResponse> getTenant(@Query("alias") String alias);

    @POST("Stores/AddToFavorite")
    Call<StoreListResponse> addToFavorite(@Body StoreIdsRequest stores, @Header("Auth") String token);

    /**
     * targetDateTime is expected as a preformatted string; the service supplies an ISO-formatted
     * Date.
     */
    @GET("Stores/GetMenu2")
    Call<MenuResponse> getMenu2(@Query("storeId") String storeId, @Query("targetDateTime") String targetDateTime, @Header("Auth") String token);

    /**
     * Here the device id is a query parameter, whereas openRefrigerator wraps it in a body.
     */
    @GET("Vending/RefrigeratorDoorState")
    Call<RefrigeratorStateResponse> doorStateRefrigerator(@Query("deviceId") String deviceId, @Header("Auth") String token);
}
