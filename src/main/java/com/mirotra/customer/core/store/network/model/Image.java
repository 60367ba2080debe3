/*
 * Wraps an image id. Equality and hashing depend only on imageId, with two null ids counting as
 * equal, so instances behave consistently as set members or map keys.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

public class Image {

    @SerializedName("imageId")
    public String imageId;

    public Image(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Image.class != obj.getClass()) return false;
        Image image = (Image) obj;
        return imageId != null ? imageId.equals(image.imageId) : image.imageId == null;
    }

    @Override
    public int hashCode() {
        return imageId != null ? imageId.hashCode() : 0;
    }

    public Image() {}
}
