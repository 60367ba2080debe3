package com.mirotra.customer.core.order.network;

import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
import app.orders.source.OrderListCache;
import rx.Observable;
import rx.Single;

import com.mirotra.customer.core.common.network.errors.ApiErrors;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderFeedback;
import com.mirotra.customer.core.order.network.dto.OrderSummary;
import com.mirotra.customer.core.order.network.response.ResultsResponse;
import com.mirotra.customer.core.order.network.response.TypeResponse;
import com.mirotra.customer.core.payment.network.model.PaymentFormResponse;
import com.mirotra.customer.core.store.network.response.AvailableFreeItemsResponse;

import java.math.BigDecimal;

/**
 * Order operations. Most return Single. getPreferredOrderSettings and cancelOrder return an
 * Observable stream that emits once and then completes.
 */
public interface OrderNetworkService {

    /**
     * Contract for the order and payment requests. It takes plain ids and values and leaves
     * headers to the implementation, where OrderNetworkServiceImpl adds the token from PosAccount.
     * Only createOrUpdate lets the caller pass an ApiErrorPolicy.
     */
    Single<AvailableFreeItemsResponse> getAvailableFreeItems(String orderId, String storeId);

    Single<ApiResponse> addReview(OrderFeedback orderFeedback);

    /**
     * orderType must be non-null, because the implementation dereferences it to send its numeric
     * id as text.
     */
    Single<ResultsResponse> getQuestions(String storeId, OrderDto.OrderType orderType);

    Single<ApiResponse<OrderSummary>> createOrUpdate(OrderDto orderDto, ApiErrors.ApiErrorPolicy errorPolicy);

    Observable<TypeResponse> getPreferredOrderSettings(String storeId);

    Single<OrderListCache> checkout(String orderId);

    /**
     * tipSize is a BigDecimal. The implementation hands it to PaymentRequest before the processor
     * type, the reverse of this parameter order.
     */
    Single<PaymentFormResponse> tryPay(String orderId, String storeId, PaymentProcessorType paymentProcessorType, BigDecimal tipSize, String sdkKey, String bindingId);

    Single<ApiResponse> cancelPayment(String orderId, String storeId);

    /**
     * The last argument is named paymentData in the implementation and becomes
     * SavePaymentRequest's third value.
     */
    Single<ApiResponse> savePayment(String orderId, String storeId, String bindingId);

    Single<ApiResponse> applyPoints(String orderId, Integer points);

    Observable<ApiResponse> cancelOrder(String orderId);
}
