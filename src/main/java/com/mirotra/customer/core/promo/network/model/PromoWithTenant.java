/*
 * Adds the owning tenant store to PromoItem's coupon fields; PromoAward extends this class, and
 * the filtered search returns it.
 */
package com.mirotra.customer.core.promo.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.StoreBase;

public class PromoWithTenant extends PromoItem {
    @SerializedName("tenant")
    public StoreBase tenant;
}
