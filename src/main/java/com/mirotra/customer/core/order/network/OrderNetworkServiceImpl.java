/*
 * Implements OrderNetworkService on top of OrderApi, obtained through ApiLocator, and attaches
 * PosAccount's token as the Auth header on every call. Most methods give RequestExecutor.execute a
 * lambda that builds the Retrofit call, and return its Single. createOrUpdate uses
 * executeWithPolicy instead, so the caller's error policy applies. getPreferredOrderSettings and
 * cancelOrder enqueue the call themselves inside Observable.create, with a RequestExecutor as the
 * Retrofit callback.
 */
package com.mirotra.customer.core.order.network;

import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
import app.common.utils.ApiLocator;
import app.orders.source.OrderListCache;
import rx.Observable;
import rx.Single;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.common.network.errors.ApiErrors;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderFeedback;
import com.mirotra.customer.core.order.network.dto.OrderRequest;
import com.mirotra.customer.core.order.network.dto.OrderSummary;
import com.mirotra.customer.core.order.network.dto.PaymentRequest;
import com.mirotra.customer.core.order.network.dto.SavePaymentRequest;
import com.mirotra.customer.core.order.network.response.ResultsResponse;
import com.mirotra.customer.core.order.network.response.TypeResponse;
import com.mirotra.customer.core.payment.network.model.PaymentFormResponse;
import com.mirotra.customer.core.store.network.response.AvailableFreeItemsResponse;

import java.math.BigDecimal;

public class OrderNetworkServiceImpl implements OrderNetworkService {

    @Override
    public Single<AvailableFreeItemsResponse> getAvailableFreeItems(String orderId, String storeId) {
        // orderId is sent twice, once as the query value and once as the Order header.
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().getAvailableFreeItems(orderId, storeId, PosAccount.getToken(), orderId));
    }


    @Override
    public Single<ApiResponse> addReview(OrderFeedback orderFeedback) {
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().addReview(orderFeedback, PosAccount.getToken()));
    }

    @Override
    public Single<ResultsResponse> getQuestions(String storeId, OrderDto.OrderType orderType) {
        // orderType.id is turned into text, so an id of 2 becomes "2". A null orderType throws
        // NullPointerException when the lambda runs, not when this method is called.
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().getQuestions(storeId, String.valueOf(orderType.id), PosAccount.getToken()));
    }

    @Override
    public Single<ApiResponse> savePayment(String orderId, String storeId, String paymentData) {
        // The third parameter, declared bindingId in the interface, fills SavePaymentRequest's
        // third argument; orderId also goes in the Order header.
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().savePayment(new SavePaymentRequest(orderId, storeId, paymentData), PosAccount.getToken(), orderId));
    }

    @Override
    public Single<ApiResponse<OrderSummary>> createOrUpdate(OrderDto orderDto, ApiErrors.ApiErrorPolicy errorPolicy) {
        // The Order header comes from orderDto.orderId, read inside the lambda, and errorPolicy is
        // handed to executeWithPolicy.
        return RequestExecutor.executeWithPolicy(() -> ApiLocator.getOrderApi().createOrUpdate(new OrderRequest(orderDto), PosAccount.getToken(), orderDto.orderId), errorPolicy);
    }

    @Override
    public Observable<TypeResponse> getPreferredOrderSettings(String storeId) {
        // Built with a callback-based enqueue instead of execute, so the result arrives as a
        // stream: one value, then completion. Failures go to emitter.onError.
        return Observable.create(emitter -> {
            // Observable.create runs this block on each subscription, so every subscriber triggers
            // its own request and reads the token at that moment. Nothing is sent before
            // subscription.
            ApiLocator.getOrderApi().getPreferredOrderSettings(storeId, PosAccount.getToken()).enqueue(new RequestExecutor<>(result -> {
                        emitter.onNext(result);
                        emitter.onCompleted();
                    }, emitter::onError)
            );
        });
    }

    @Override
    public Single<ApiResponse> applyPoints(String orderId, Integer points) {
        // Retrofit drops a null points value from the query, and no Order header is sent.
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().applyPoints(orderId, points, PosAccount.getToken()));
    }

    @Override
    public Single<ApiResponse> cancelPayment(String orderId, String storeId) {
        // The order and store ids go only as query values, with no Order header.
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().cancelPayment(orderId, storeId, PosAccount.getToken()));
    }

    @Override
    public Observable<ApiResponse> cancelOrder(String orderId) {
        // Same emit-once-then-complete pattern as getPreferredOrderSettings. The order id is also
        // sent in the "Order" header.
        return Observable.create(emitter -> {
            // As with getPreferredOrderSettings, each subscription sends a separate cancel
            // request.
            ApiLocator.getOrderApi().cancelOrder(orderId, PosAccount.getToken(), orderId).enqueue(new RequestExecutor<>(result -> {
                        emitter.onNext(result);
                        emitter.onCompleted();
                    }, emitter::onError)
            );
        });
    }

    @Override
    public Single<OrderListCache> checkout(String orderId) {
        // orderId goes in both the query and the Order header.
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().checkout(orderId, PosAccount.getToken(), orderId));
    }

    @Override
    public Single<PaymentFormResponse> tryPay(String orderId, String storeId, PaymentProcessorType paymentProcessorType, BigDecimal tipSize, String sdkKey, String bindingId) {
        // PaymentRequest takes tipSize before paymentProcessorType, the reverse of this method's
        // parameters, so keep that order when editing. orderId also fills the Order header.
        return RequestExecutor.execute(() -> ApiLocator.getOrderApi().tryPay(new PaymentRequest(orderId, storeId, tipSize, paymentProcessorType, sdkKey, bindingId), PosAccount.getToken(), orderId));
    }
}
