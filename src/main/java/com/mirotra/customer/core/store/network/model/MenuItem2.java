/*
 * Gson model of one menu entry, holding its images, unit of measure and quantity limits.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.MeasureUnit;

import java.util.List;

/*
* Item from the store menu.
 */
public class MenuItem2 {
    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public Image image;

    @SerializedName("description")
    public String description;

    @SerializedName("uom")
    public MeasureUnit unitOfMeasure;

    /**
     * A boxed Boolean, so it is null when the server omits it.
     */
    @SerializedName("weightable")
    public Boolean weightable;

    @SerializedName("images")
    public List<Image> images;

    @SerializedName("maxItemsQuantity")
    public Integer maxItemsQuantity;

    /**
     * Stays 0 when the JSON has no quantity, because Gson builds the object through its
     * no-argument constructor and overwrites only the fields present.
     */
    @SerializedName("quantity")
    public int quantity = 0;
}
