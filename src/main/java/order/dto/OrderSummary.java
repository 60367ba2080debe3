/*
 * Gson-mapped order summary holding its id, amount and order number.
 */
package order.dto;

import com.google.gson.annotations.SerializedName;

public class OrderSummary {

	@SerializedName("orderId")
	public String orderId;

	@SerializedName("amount")
	public Float amount;

	@SerializedName("orderNumber")
	public Integer orderNumber;
}
