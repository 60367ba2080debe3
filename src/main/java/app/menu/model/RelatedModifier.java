/*
 * Modifier model that can be built from either a Modifier or a MenuItem3, with Gson names for its
 * JSON form. Both constructors copy the same fields, renaming id to modifierId, weightUnit to uom
 * and weight to netWeight. getWeightText turns netWeight and uom into display text, and
 * hasNutrition reports whether any per-unit nutrition value is set.
 */
package app.menu.model;

import android.content.Context;

import app.common.util.FormatUtils;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.MeasureUnit;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.Modifier;

import java.math.BigDecimal;

public class RelatedModifier {
    @SerializedName("relatedModifierId")
    public String modifierId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("image")
    public Image image;

    @SerializedName("uom")
    public MeasureUnit uom;

    @SerializedName("netWeight")
    public BigDecimal netWeight;

    @SerializedName("grossWeight")
    public BigDecimal grossWeight;

    @SerializedName("kiloCalories")
    public BigDecimal kiloCalories;

    @SerializedName("protein")
    public BigDecimal protein;

    @SerializedName("carbohydrate")
    public BigDecimal carbohydrate;

    @SerializedName("fat")
    public BigDecimal fat;

    @SerializedName("multipliedKiloCalories")
    public BigDecimal multipliedKiloCalories;

    @SerializedName("multipliedProtein")
    public BigDecimal multipliedProtein;

    @SerializedName("multipliedCarbohydrate")
    public BigDecimal multipliedCarbohydrate;

    @SerializedName("multipliedFat")
    public BigDecimal multipliedFat;

    @SerializedName("quantity")
    public int quantity;

    /**
     * Both constructors copy the same seventeen fields with the same renames, so either source
     * yields an identically populated object.
     */
    public RelatedModifier(Modifier res) {
        modifierId = res.id;
        name = res.name;
        description = res.description;
        price = res.price;
        image = res.image;
        uom = res.weightUnit;
        netWeight = res.weight;
        grossWeight = res.grossWeight;
        kiloCalories = res.kiloCalories;
        protein = res.protein;
        carbohydrate = res.carbohydrate;
        fat = res.fat;
        multipliedKiloCalories = res.multipliedKiloCalories;
        multipliedProtein = res.multipliedProtein;
        multipliedCarbohydrate = res.multipliedCarbohydrate;
        multipliedFat = res.multipliedFat;
        quantity = res.quantity;
    }

    public RelatedModifier(MenuItem3 mod) {
        modifierId = mod.id;
        name = mod.name;
        description = mod.description;
        price = mod.price;
        image = mod.image;
        uom = mod.weightUnit;
        netWeight = mod.weight;
        grossWeight = mod.grossWeight;
        kiloCalories = mod.kiloCalories;
        protein = mod.protein;
        carbohydrate = mod.carbohydrate;
        fat = mod.fat;
        multipliedKiloCalories = mod.multipliedKiloCalories;
        multipliedProtein = mod.multipliedProtein;
        multipliedCarbohydrate = mod.multipliedCarbohydrate;
        multipliedFat = mod.multipliedFat;
        quantity = mod.quantity;
    }

    /**
     * Returns an empty string when netWeight is null or zero (compareTo, so 0.00 counts too). Gram
     * weights up to and including FormatUtils.ONE_THOUSAND keep the gram abbreviation; larger ones
     * are divided by it and shown with the kilogram abbreviation.
     */
    public String getWeightText(Context context) {
        if (netWeight != null && netWeight.compareTo(BigDecimal.ZERO) != 0) {
            if (uom != null && uom == MeasureUnit.GRM_GRAM) {
                if (netWeight.compareTo(FormatUtils.ONE_THOUSAND) <= 0) {
                    return String.format("%s %s", FormatUtils.stripZeros(netWeight), context.getString(MeasureUnit.GRM_GRAM.abbreviationRes));
                } else {
                    final BigDecimal ganuralNetWeightToKg = netWeight.divide(FormatUtils.ONE_THOUSAND);
                    return String.format("%s %s", FormatUtils.stripZeros(ganuralNetWeightToKg), context.getString(MeasureUnit.KG_KILOGRAM.abbreviationRes));
                }
            }

            // Any unit other than grams, including a null uom, prints the raw number with the
            // kilogram abbreviation and no conversion.
            return String.format("%s %s", FormatUtils.stripZeros(netWeight), context.getString(MeasureUnit.KG_KILOGRAM.abbreviationRes));
        }

        return "";
    }

    /**
     * Reads the per-unit values, not the multiplied ones used by MenuItem2.hasNutritionInfo; true
     * when any of the four is non-null and non-zero.
     */
    public boolean hasNutrition() {
        return !((kiloCalories == null || kiloCalories.compareTo(BigDecimal.ZERO) == 0) &&
                (protein == null || protein.compareTo(BigDecimal.ZERO) == 0) &&
                (carbohydrate == null || carbohydrate.compareTo(BigDecimal.ZERO) == 0) &&
                (fat == null || fat.compareTo(BigDecimal.ZERO) == 0));
    }
}
