/*
 * Retrofit declarations for the order lifecycle: free items, reviews and review questions, sync,
 * create or update, preferred settings, fetch, payment properties, checkout, payment attempts,
 * saving or cancelling payment, applying points and cancelling. Every method takes the user token
 * as the Auth header. In each call that OrderNetworkServiceImpl makes, the Order header, where
 * declared, carries the same order id as the query or body.
 */
package com.mirotra.customer.core.order.network;

import app.network.response.ApiResponse;
import app.orders.source.OrderListCache;

import com.mirotra.customer.core.order.network.dto.OrderFeedback;
import com.mirotra.customer.core.order.network.dto.OrderRequest;
import com.mirotra.customer.core.order.network.dto.OrderSummary;
import com.mirotra.customer.core.order.network.dto.PaymentRequest;
import com.mirotra.customer.core.order.network.dto.SavePaymentRequest;
import com.mirotra.customer.core.order.network.dto.UpdatePaymentPropertiesRequest;
import com.mirotra.customer.core.order.network.response.ResultsResponse;
import com.mirotra.customer.core.order.network.response.TypeResponse;
import com.mirotra.customer.core.payment.network.model.PaymentFormResponse;
import com.mirotra.customer.core.store.network.response.AvailableFreeItemsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OrderApi {

    /**
     * The order id goes both as a query value and in the Order header, alongside the store id.
     */
    @GET("Orders/GetAvailableFreeItems")
    Call<AvailableFreeItemsResponse> getAvailableFreeItems(
            @Query("orderId") String orderId,
            @Query("storeId") String storeId,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );

    /**
     * The feedback goes as the JSON body, with only the Auth header and no Order header.
     */
    @POST("Reviews/AddReview")
    Call<ApiResponse> addReview(
            @Body final OrderFeedback feedback,
            @Header("Auth") String authHeader
    );

    /**
     * orderType is a string query value; the implementation sends the OrderType's numeric id as
     * text.
     */
    @GET("Reviews/GetQuestions")
    Call<ResultsResponse> getQuestions(
            @Query("storeId") String storeId,
            @Query("orderType") String orderType,
            @Header("Auth") String authHeader
    );

    /**
     * Reads an order's summary by id, wrapped in a typed ApiResponse.
     */
    @GET("Orders/GetSyncResponse")
    Call<ApiResponse<OrderSummary>> getSyncResponse(
            @Query("orderId") String orderId,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );

    /**
     * One endpoint serves both creating and updating. The body is an OrderRequest, and the
     * response carries an OrderSummary.
     */
    @POST("Orders/CreateOrUpdate")
    Call<ApiResponse<OrderSummary>> createOrUpdate(
            @Body final OrderRequest order,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );

    /**
     * Keyed by store only, with no Order header.
     */
    @GET("Orders/GetPreferedOrderSettings")
    Call<TypeResponse> getPreferredOrderSettings(
            @Query("storeId") String storeId,
            @Header("Auth") String authHeader
    );

    /**
     * Responds with an OrderListCache, as updatePaymentProperties and checkout also do.
     */
    @GET("Orders/GetOrder")
    Call<OrderListCache> getOrderById(
            @Query("orderId") String orderId,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );

    @POST("Orders/UpdatePaymentProperties")
    Call<OrderListCache> updatePaymentProperties(
            @Body UpdatePaymentPropertiesRequest order,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );

    /**
     * A POST with no body; the order id travels only in the query and the Order header.
     */
    @POST("Orders/Checkout")
    Call<OrderListCache> checkout(
            @Query("orderId") String orderId,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );

    /**
     * The body is a PaymentRequest, and the response is a PaymentFormResponse.
     */
    @POST("Orders/TryPay")
    Call<PaymentFormResponse> tryPay(
            @Body PaymentRequest payment,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );

    /**
     * Identified by the order and store query values, with no Order header.
     */
    @POST("Orders/CancelPayment")
    Call<ApiResponse> cancelPayment(
            @Query("orderId") String orderId,
            @Query("storeId") String storeId,
            @Header("Auth") String authHeader
    );

    @POST("Orders/SavePayment")
    Call<ApiResponse> savePayment(
            @Body SavePaymentRequest payment,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );

    /**
     * points is a boxed Integer query value; Retrofit drops a null query value from the URL
     * entirely.
     */
    @POST("Orders/ApplyPoints")
    Call<ApiResponse> applyPoints(
            @Query("orderId") String orderId,
            @Query("points") Integer points,
            @Header("Auth") String authHeader
    );

    /**
     * A POST with no body; the order id appears in both the query and the Order header.
     */
    @POST("Orders/CancelOrder")
    Call<ApiResponse> cancelOrder(
            @Query("orderId") String orderId,
            @Header("Auth") String authHeader,
            @Header("Order") String orderIdHeader
    );
}
