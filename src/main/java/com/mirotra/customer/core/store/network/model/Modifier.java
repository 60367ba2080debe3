/*
 * Holds one modifier of a menu item as Gson reads it from the menu, plus two transient fields that
 * the screens fill in and Gson skips: selectedCount and discountedPrice. isPromo compares
 * discountedPrice with the list price, and getDisplayPrice shows whichever that test picks.
 * toOrderModifier copies the modifier into the order's own modifier record. Until discountedPrice
 * is set, isPromo is false and the list price is the one shown.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.Allergen;
import com.mirotra.customer.core.common.network.MeasureUnit;

import java.math.BigDecimal;
import java.util.List;

/**
 * Common modifier of a modifier group as sent with the menu. quantity is what the list screen
 * chose, selectedCount what the item screen chose; neither is sent back with the menu.
 */
public class Modifier {

    @SerializedName("modifierId")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("image")
    public Image image;

    @SerializedName("netWeight")
    public BigDecimal weight;

    @SerializedName("uom")
    public MeasureUnit weightUnit;

    @SerializedName("grossWeight")
    public BigDecimal grossWeight;

    @SerializedName("maxQuantity")
    public Integer maxQuantity;

    @SerializedName("allergens")
    public List<Allergen> allergens;

    @SerializedName("kiloCalories")
    public BigDecimal kiloCalories;

    @SerializedName("protein")
    public BigDecimal protein;

    @SerializedName("carbohydrate")
    public BigDecimal carbohydrate;

    @SerializedName("fat")
    public BigDecimal fat;

    @SerializedName("sugar")
    public BigDecimal sugar;

    @SerializedName("sodium")
    public BigDecimal sodium;

    @SerializedName("fiber")
    public BigDecimal fiber;

    @SerializedName("saturatedFat")
    public BigDecimal saturatedFat;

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

    public transient int selectedCount;

    /**
     * Price after the item's percent discounts, set when the modifier screen is built.
     */
    public transient BigDecimal discountedPrice;

    /**
     * Builds a modifier outside Gson by wrapping imageId in an Image. Every other field stays null
     * or zero, so isPromo stays false until discountedPrice is set.
     */
    public Modifier(String id, String imageId, BigDecimal price, String name) {
        this.id = id;
        this.image = new Image(imageId);
        this.price = price;
        this.name = name;
    }

    /**
     * A null or zero maximum means no limit.
     */
    public int getMaxQuantity() {
        // Unboxing a missing JSON value directly would throw, so a null maxQuantity maps to 0.
        return maxQuantity == null ? 0 : maxQuantity;
    }

    public boolean isPromo() {
        // Both prices must be non-null and the discounted one strictly lower. compareTo ignores
        // scale, so 100.0 against 100 is not a promo.
        return discountedPrice != null && price != null && discountedPrice.compareTo(price) < 0;
    }

    public BigDecimal getDisplayPrice() {
        // Example: a price of 60 with a discountedPrice of 45 shows 45. A null discountedPrice
        // shows price, which may itself be null.
        return isPromo() ? discountedPrice : price;
    }

    public com.mirotra.customer.core.order.network.dto.Modifier toOrderModifier() {
        // Only id and quantity carry into the order, so the order receives quantity and not
        // selectedCount.
        return new com.mirotra.customer.core.order.network.dto.Modifier(id, quantity);
    }
}
