/*
 * Models a coupon-style promo read from JSON, with an image and validity dates. For Labeled it
 * shows the coupon id, not the name.
 */
package com.mirotra.customer.core.promo.network.model;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.Image;

import java.util.Date;

public class PromoItem implements Labeled {
    @SerializedName("couponId")
    public String couponId;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("imageDto")
    public Image imageDto;
    @SerializedName("validFrom")
    public Date validFrom;
    @SerializedName("validTo")
    public Date validTo;

    @Override
    public String getText() {
        // Returns null when the JSON had no couponId.
        return couponId;
    }
}
