/*
 * Gson model of the stores block. The coordinates place the nearest store, and openedStores is
 * read as a double.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content of the stores block: the nearest store and how many stores are open now.
 */
public class StoreInfo {

    @SerializedName("openedStores")
    public double openedStores;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("image")
    public ImageRef image;
}
