/*
 * JSON model of an order with a list of PromoCode entries. It shares PromoOrder's order, tenant
 * and store fields but has no amount, status or points.
 */
package com.mirotra.customer.core.promo.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromoOrderWithCodes {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("tenantName")
    public String tenantName;
    @SerializedName("tenantLogoId")
    public String tenantLogoId;
    @SerializedName("storeName")
    public String storeName;
    @SerializedName("currency")
    public Integer currency;
    @SerializedName("promoCodes")
    public List<PromoCode> promoCodes;
}
