/*
 * Gson model holding one image id for the new items block.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content of the new items block: the image shown for it.
 */
public class ImageIdRef {

    @SerializedName("imageId")
    public String imageId;
}
