/*
 * Turns allergen codes from JSON into one of sixteen constants, each carrying an icon resource and
 * a tooltip text. Gson matches the serialized strings "1" through "16" to the constants in
 * declaration order. A code outside that set gives no matching constant, and Gson yields null for
 * such an enum value.
 */
package com.mirotra.customer.core.common.network;

import app.common.helpers.DimenUtils;

import com.google.gson.annotations.SerializedName;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Enum of allergens.
 */
public enum Allergen {
    /**
     * Each tooltip is fetched through DimenUtils.getString once, when the enum class is
     * initialized, and stored in the tooltip field; it is never fetched again afterwards.
     */
    @SerializedName("1") GLUTEN(R.drawable.ic_allg_gluten, DimenUtils.getString(R.string.allergens_tooltip_gluten)),
    @SerializedName("2") CRUSTACEANS(R.drawable.ic_allg_crustaceans, DimenUtils.getString(R.string.allergens_tooltip_crustaceans)),
    @SerializedName("3") EGG(R.drawable.ic_allg_eggs, DimenUtils.getString(R.string.allergens_tooltip_eggs)),
    @SerializedName("4") FISH(R.drawable.ic_allg_fish, DimenUtils.getString(R.string.allergens_tooltip_fish)),
    @SerializedName("5") PEANUTS(R.drawable.ic_allg_peanut, DimenUtils.getString(R.string.allergens_tooltip_peanuts)),
    @SerializedName("6") SOYBEANS(R.drawable.ic_allg_soya, DimenUtils.getString(R.string.allergens_tooltip_soya)),
    @SerializedName("7") MILK(R.drawable.ic_allg_dairy, DimenUtils.getString(R.string.allergens_tooltip_milk)),
    @SerializedName("8") NUTS(R.drawable.ic_allg_tree_nuts, DimenUtils.getString(R.string.allergens_tooltip_nuts)),
    @SerializedName("9") CELERY(R.drawable.ic_allg_celery, DimenUtils.getString(R.string.allergens_tooltip_celery)),
    @SerializedName("10") MUSTARD(R.drawable.ic_allg_mustard, DimenUtils.getString(R.string.allergens_tooltip_mustard)),
    @SerializedName("11") SESAME(R.drawable.ic_allg_sesame, DimenUtils.getString(R.string.allergens_tooltip_sesame)),
    @SerializedName("12") SULPHUR_DIOXIDE(R.drawable.ic_allg_sulphur_dioxide, DimenUtils.getString(R.string.allergens_tooltip_sulphites)),
    @SerializedName("13") LUPIN(R.drawable.ic_allg_lupin, DimenUtils.getString(R.string.allergens_tooltip_lupin)),
    @SerializedName("14") MOLLUSCS(R.drawable.ic_allg_molluscs, DimenUtils.getString(R.string.allergens_tooltip_molluscs)),
    @SerializedName("15") WHEAT(R.drawable.ic_allg_wheat, DimenUtils.getString(R.string.allergens_tooltip_wheat)),
    @SerializedName("16") TREENUT(R.drawable.ic_allg_tree_nut, DimenUtils.getString(R.string.allergens_tooltip_treenut));
    /**
     * Drawable resource id of the icon for this allergen.
     */
    public final int drawableRes;
    /**
     * Tooltip text resolved at class initialization.
     */
    public final String tooltip;

    Allergen(int drawableRes, String tooltip) {
        this.drawableRes = drawableRes;
        this.tooltip = tooltip;
    }
}
