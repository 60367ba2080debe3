/*
 * Gson-mapped message carrying a title and a text.
 */
package order.dto;

import com.google.gson.annotations.SerializedName;

public class OrderMessage {

	@SerializedName("title")
	public String title;

	@SerializedName("text")
	public String text;
}
