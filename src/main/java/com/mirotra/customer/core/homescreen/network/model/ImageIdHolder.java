/*
 * Gson model holding one image id for the popular items block.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content of the popular items block: the image shown for it.
 */
public class ImageIdHolder {

    @SerializedName("imageId")
    public String imageId;
}
