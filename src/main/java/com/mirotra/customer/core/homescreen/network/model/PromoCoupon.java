/*
 * Promo coupon model that Gson fills from the server, or that the set constructor builds locally
 * by adding up the required and bought quantities of the set's entries.
 */
package com.mirotra.customer.core.homescreen.network.model;

import app.network.model.QuantifiedItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A personal promo card with its set conditions. Built from a set, it holds the progress toward
 * that set: qty and boughtQty are the plain totals, while qtyPromo and boughtQtyPromo count each
 * entry's purchases only up to its own required quantity.
 */
public class PromoCoupon {

    @SerializedName("couponId")
    public String couponId;

    @SerializedName("name")
    public String name;

    @SerializedName("relevantSetCategories")
    public List<QuantifiedItem> relevantSetCategories;

    @SerializedName("relevantSetItems")
    public List<QuantifiedItem> relevantSetItems;

    /**
     * These four fields have no SerializedName. The set constructor fills them.
     */
    public double qty;
    public double boughtQty;
    public double qtyPromo;
    public double boughtQtyPromo;

    public PromoCoupon() {
    }

    /**
     * An entry without a required quantity counts as one, and one without a bought quantity as
     * none bought.
     */
    public PromoCoupon(List<QuantifiedItem> set) {
        // The set must not be null, and null entries are skipped. Example: the entries (required
        // 2, bought 3) and (required null, bought null) give qty 3, boughtQty 3, qtyPromo 3 and
        // boughtQtyPromo 2, because the extra bought unit is capped away.
        for (QuantifiedItem entry : set) {
            if (entry == null) {
                continue;
            }
            int required = entry.qty != null ? entry.qty : 1;
            int bought = entry.boughtQty != null ? entry.boughtQty : 0;
            qty += required;
            boughtQty += bought;
            qtyPromo += required;
            boughtQtyPromo += Math.min(bought, required);
        }
    }
}
