/*
 * Gson request body about an order time for a tenant and region; the fields are package-private
 * and set only through the constructor.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrderTimeQuery {

    @SerializedName(value = "tenantId")
    String tenantId;

    @SerializedName(value = "orderTime")
    Date orderTime;

    @SerializedName(value = "regionId")
    String regionId;

    public OrderTimeQuery(String tenantId, Date orderTime, String regionId) {
        this.tenantId = tenantId;
        this.orderTime = orderTime;
        this.regionId = regionId;
    }
}
