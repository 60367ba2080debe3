/*
 * Gson model of a store tag, holding its name, image and colour.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Store tag.
 */
public class StoreTag {

    @SerializedName("tagId")
    public String tagId;

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public Image image;

    /**
     * A primitive int, so it is 0 when the JSON omits it.
     */
    @SerializedName("color")
    public int color;

}
