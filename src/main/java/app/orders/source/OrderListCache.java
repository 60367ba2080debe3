/*
 * ApiResponse typed to an OrderDetailsResponse payload, with no members of its own.
 */
package app.orders.source;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.order.network.dto.OrderDetailsResponse;

public class OrderListCache extends ApiResponse<OrderDetailsResponse> {
}
