/*
 * Gson target for the settings JSON: each field is filled from the key named in its annotation,
 * and a key missing from the JSON leaves the field at false or 0. Getters cover only some fields;
 * aggregator, thirdPartyLoyalty, cardEnabled and promoDisabled are read directly.
 */
package com.mirotra.customer.core.common.network;

import com.google.gson.annotations.SerializedName;

/**
 * Display settings of the customer app, set by the server for the whole tenant.
 */
public class CustomerAppSettings {
    @SerializedName("showNews")
    public boolean showNews;

    @SerializedName("showHomeScreen")
    public boolean showHomeScreen;

    @SerializedName("hidePromoTitle")
    public boolean hidePromoTitle;

    @SerializedName("hidePointsLabel")
    public boolean hidePointsLabel;

    /**
     * The only number here, and 0 both when the server sends 0 and when it omits the key.
     */
    @SerializedName("columnsInMenu")
    public int columnsInMenu;

    @SerializedName("inlineWeightAndModifiers")
    public boolean inlineWeightAndModifiers;

    @SerializedName("modifiersEnabled")
    public boolean modifiersEnabled;

    @SerializedName("storeQrMode")
    public boolean storeQrMode;

    @SerializedName("aggregator")
    public boolean aggregator;

    @SerializedName("thirdPartyLoyalty")
    public boolean thirdPartyLoyalty;

    @SerializedName("cardEnabled")
    public boolean cardEnabled;

    @SerializedName("promoDisabled")
    public boolean promoDisabled;

    /**
     * Getters return the raw field values; nothing in this class derives or checks them.
     */
    public boolean getShowNews() {
        return showNews;
    }

    public boolean getShowHomeScreen() {
        return showHomeScreen;
    }

    public boolean getHidePromoTitle() {
        return hidePromoTitle;
    }

    public boolean getHidePointsLabel() {
        return hidePointsLabel;
    }

    public int getColumnsInMenu() {
        return columnsInMenu;
    }

    public boolean getInlineWeightAndModifiers() {
        return inlineWeightAndModifiers;
    }

    public boolean isModifiersEnabled() {
        return modifiersEnabled;
    }

    public boolean getStoreQrMode() {
        return storeQrMode;
    }
}
