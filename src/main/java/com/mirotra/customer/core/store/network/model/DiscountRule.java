/*
 * Plain Gson model with no logic: the award type, its percent and three flags. Each boolean
 * defaults to false when the JSON omits it, so a rule compounds or excludes modifiers only when
 * the JSON says so.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import promo.award.PromoAwardType;

/**
 * Award that applies to a menu item; percent rules may also reduce the modifier prices.
 */
public class DiscountRule {

    @SerializedName("type")
    public PromoAwardType type;

    @SerializedName("percent")
    public BigDecimal percent;

    /**
     * A compound rule takes its percent from the price already reduced by the earlier rules.
     */
    @SerializedName("compound")
    public boolean compound;

    @SerializedName("excludeRelatedModifiers")
    public boolean excludeRelatedModifiers;

    @SerializedName("excludeCommonModifiers")
    public boolean excludeCommonModifiers;
}
