/*
 * ApiResponse typed to an OrderPage payload, with no members of its own.
 */
package app.orders.source;

import app.network.response.ApiResponse;
import app.orders.page.OrderPage;

public class OrderPageCache extends ApiResponse<OrderPage> {
}
