/*
 * Gson model of a related modifier with a nested children tree. It also holds transient selection
 * state and a discount price that Gson neither reads nor writes. The getters turn nullable group
 * limits into ints, with 0 meaning unset, and the price getters choose between the list price and
 * discountedPrice.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.Allergen;
import com.mirotra.customer.core.common.network.MeasureUnit;

import java.math.BigDecimal;
import java.util.List;

/**
 * Related modifier of a menu item: a menu entry that can be picked with the item and may carry
 * further related modifiers of its own. Modifiers with the same viewGroup under one parent form
 * one choice, limited by the group quantities.
 */
public class MenuItem3 {

    /**
     * The JSON relatedModifierId is stored as id, the value that AddToCartEvent.getModifierName
     * compares against.
     */
    @SerializedName("relatedModifierId")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("image")
    public Image image;

    @SerializedName("available")
    public boolean available;

    @SerializedName("sortOrder")
    public Integer sortOrder;

    @SerializedName("viewGroup")
    public Integer viewGroup;

    @SerializedName("maxQuantity")
    public Integer maxQuantity;

    @SerializedName("groupMaxQuantity")
    public Integer groupMaxQuantity;

    @SerializedName("groupMinQuantity")
    public Integer groupMinQuantity;

    /**
     * The JSON keys netWeight and uom land in weight and weightUnit.
     */
    @SerializedName("netWeight")
    public BigDecimal weight;

    @SerializedName("uom")
    public MeasureUnit weightUnit;

    @SerializedName("grossWeight")
    public BigDecimal grossWeight;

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

    @SerializedName("children")
    public List<MenuItem3> children;

    /**
     * Transient, so Gson skips it and every parsed item starts unselected with a count of 0.
     */
    public transient boolean selected;

    public transient int selectedCount;

    /**
     * Price after the item's percent discounts, set when the modifier screen is built.
     */
    public transient BigDecimal discountedPrice;

    /**
     * The int sortOrder and viewGroup are boxed into the Integer fields, so items built here never
     * hold null for them. Every field not passed in keeps its default.
     */
    public MenuItem3(String id, String name, BigDecimal price, boolean available, int sortOrder, int viewGroup,
                     List<MenuItem3> children) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.available = available;
        this.sortOrder = sortOrder;
        this.viewGroup = viewGroup;
        this.children = children;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getCount() {
        return selectedCount;
    }

    /**
     * A null or zero maximum means no limit.
     */
    public int getMaxQuantity() {
        // Returns 0 both for null and for an explicit zero.
        return maxQuantity == null ? 0 : maxQuantity;
    }

    /**
     * Unlike the minimum, the group maximum is returned boxed and may be null.
     */
    public Integer getGroupMaxQuantity() {
        return groupMaxQuantity;
    }

    public Integer getGroupMinQuantity() {
        // Null becomes 0, so callers cannot tell unset from zero.
        return groupMinQuantity == null ? 0 : groupMinQuantity;
    }

    /**
     * A null or non-positive minimum means no selection is required.
     */
    public boolean isMinimumNotRequired() {
        // For example, null, 0 or -1 means not required, while 1 means required.
        return groupMinQuantity == null || groupMinQuantity <= 0;
    }

    public boolean isRequired() {
        return !isMinimumNotRequired();
    }

    public boolean isPromo() {
        // A promo only when both prices are set and the discount is strictly lower: 80 against 100
        // is a promo, 100 against 100 is not. getDisplayPrice otherwise returns price, which may
        // be null.
        return discountedPrice != null && price != null && discountedPrice.compareTo(price) < 0;
    }

    public BigDecimal getDisplayPrice() {
        return isPromo() ? discountedPrice : price;
    }
}
