/*
 * Gson-mapped status update carrying order status, payment status, id, number and a reason string,
 * each read from the JSON field named in its annotation.
 */
package order.dto;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.OrderDto;

public class OrderStatusUpdate {

	@SerializedName("status")
	public OrderDto.OrderStatus status;

	@SerializedName("orderId")
	public String orderId;

	@SerializedName("orderNumber")
	public Long orderNumber;

	@SerializedName("payStatus")
	public OrderDto.PaymentStatus payStatus;

	@SerializedName("reason")
	public String reason;
}
