/*
 * Gson-mapped page of orders, holding the "results" list and the "count" field.
 */
package app.orders.page;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.OrderDto;

import java.util.List;

public class OrderPage {
    @SerializedName("results")
    public List<OrderDto> results;
    @SerializedName("count")
    public Integer count;
}
