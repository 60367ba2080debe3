/*
 * Plain JSON model of an order tied to a promo, with tenant, store, amount and points. The Integer
 * fields are kept as raw numbers with no mapping here, and boxed fields read null when absent.
 */
package com.mirotra.customer.core.promo.network.model;

import com.google.gson.annotations.SerializedName;

public class PromoOrder {
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("orderNumber")
    public Integer orderNumber;
    @SerializedName("tenantName")
    public String tenantName;
    @SerializedName("tenantLogoId")
    public String tenantLogoId;
    @SerializedName("storeName")
    public String storeName;
    @SerializedName("amount")
    public Float amount;
    @SerializedName("currency")
    public Integer currency;
    @SerializedName("status")
    public Integer status;
    @SerializedName("pointsType")
    public Integer pointsType;
    @SerializedName("pointsEarned")
    public Integer pointsEarned;

}
