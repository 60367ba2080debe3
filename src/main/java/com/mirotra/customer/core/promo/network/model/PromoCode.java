package com.mirotra.customer.core.promo.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A code that stays valid for daysOfValidity days.
 */
public class PromoCode {
    @SerializedName("promoCode")
    public String promoCode;
    @SerializedName("daysOfValidity")
    public Integer daysOfValidity;
}
