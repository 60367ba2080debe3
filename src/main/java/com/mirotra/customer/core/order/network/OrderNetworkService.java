package com.mirotra.customer.core.order.network;

import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
import app.orders.source.OrderListCache;
import i.e_2;
import i.i_2;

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
 * Order operations. Most return i_2. getPreferredOrderSettings2 and cancelOrder2 return an e_2
 * stream that emits once and then completes.
 */
public interface OrderNetworkService {

    i_2<AvailableFreeItemsResponse> getAvailableFreeItems2(String orderId, String storeId);

    i_2<ApiResponse> addReview2(OrderFeedback orderFeedback);

    i_2<ResultsResponse> getQuestions2(String storeId, OrderDto.OrderType orderType);

    /**
     * errorPolicy controls how API errors from this call are handled by RequestExecutor.
     */
    i_2<ApiResponse<OrderSummary>> createOrUpdate2(OrderDto orderDto, ApiErrors.ApiErrorPolicy errorPolicy);

    e_2<TypeResponse> getPreferredOrderSettings2(String storeId);

    i_2<OrderListCache> checkout2(String orderId);

    /**
     * tipSize, sdkKey and bindingId are passed unchanged into the PaymentRequest body.
     */
    i_2<PaymentFormResponse> tryPay2(String orderId, String storeId, PaymentProcessorType paymentProcessorType, BigDecimal tipSize, String sdkKey, String bindingId);

    i_2<ApiResponse> cancelPayment2(String orderId, String storeId);

    /**
     * The third argument goes into the request body as payment data.
     */
    i_2<ApiResponse> savePayment2(String orderId, String storeId, String bindingId);

    i_2<ApiResponse> applyPoints2(String orderId, Integer points);

    e_2<ApiResponse> cancelOrder2(String orderId);
}
