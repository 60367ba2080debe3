/*
 * Gson model wrapping an image id, shared by several home-screen blocks and cards.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Image of the main store block, and the picture of promo, news and store cards.
 */
public class ImageRef {

    @SerializedName("imageId")
    public String imageId;
}
