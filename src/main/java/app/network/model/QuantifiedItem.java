/*
 * Named item extended with Gson-mapped required and bought quantities.
 */
package app.network.model;

import com.google.gson.annotations.SerializedName;

public class QuantifiedItem extends NamedItem {
    @SerializedName("qty")
    public Integer qty;
    @SerializedName("boughtQty")
    public Integer boughtQty;
}
