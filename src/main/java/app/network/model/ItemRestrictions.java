/*
 * Gson model of a quantity limit on the listed menu items and categories, with a check for whether
 * it is met.
 */
package app.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemRestrictions {
    @SerializedName("qty")
    public Integer qty;
    @SerializedName("boughtQty")
    public Integer boughtQty;

    @SerializedName("relevantMenuItems")
    public List<QuantifiedItem> relevantMenuItems;
    @SerializedName("relevantMenuCategories")
    public List<QuantifiedItem> relevantMenuCategories;

    /**
     * Returns false if either count is null; qty 3 with boughtQty 3 passes.
     */
    public boolean isSatisfied() {
        return qty != null && boughtQty != null && boughtQty >= qty;
    }
}
