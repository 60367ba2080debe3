/*
 * Gson model of a promo card: its id, its name and an image reference.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A promo card of the promo block; itemId is the promo id.
 */
public class ItemInfo {

    @SerializedName("itemId")
    public String itemId;

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public ImageRef image;
}
