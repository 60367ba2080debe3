/*
 * Gson model of a menu item with helpers for the item screen. The helpers give the effective
 * price, the NEW and POPULAR flags from a bit mask, and lookups over its two modifier kinds:
 * related modifiers, a MenuItem3 tree, and modifier groups. Either Gson builds it or a MenuItem2
 * is copied field by field. Related modifiers are searched before group modifiers whenever both
 * could match.
 */
package com.mirotra.customer.core.store.network.model;

import app.menu.model.MenuItem2;
import app.model.Currency2;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.Allergen;
import com.mirotra.customer.core.common.network.MeasureUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu item as held in a menu category; the item screen works on a {@link MenuItem2} built from it
 * and hands one back when the item goes to the cart.
 */
public class AddToCartEvent {

    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("categoryId")
    public String categoryId;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("priceWithPromo")
    public BigDecimal priceWithPromo;

    @SerializedName("image")
    public Image image;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("weightable")
    public Boolean weightable;

    @SerializedName("pointsQuota")
    public BigDecimal pointsQuota;

    @SerializedName("uom")
    public MeasureUnit uom;

    @SerializedName("images")
    public List<Image> images;

    @SerializedName("quantity")
    public int quantity;

    @SerializedName("relatedModifiers")
    public List<MenuItem3> relatedModifiers;

    @SerializedName("modifierGroups")
    public List<ModifierGroup> modifierGroups;

    @SerializedName("netWeight")
    public BigDecimal netWeight;

    @SerializedName("grossWeight")
    public BigDecimal grossWeight;

    @SerializedName("multipliedKiloCalories")
    public BigDecimal multipliedKiloCalories;

    @SerializedName("multipliedProtein")
    public BigDecimal multipliedProtein;

    @SerializedName("multipliedCarbohydrate")
    public BigDecimal multipliedCarbohydrate;

    @SerializedName("multipliedFat")
    public BigDecimal multipliedFat;

    @SerializedName("allergens")
    public List<Allergen> allergens;

    @SerializedName("categoryName")
    public String categoryName;

    @SerializedName("currency")
    public Currency2 currency;

    /**
     * Bit mask of item attributes, tested bit by bit in isNew and isPopular.
     */
    @SerializedName("menuBitSettings")
    public int menuBitSettings;

    @SerializedName("awardsInfo")
    public List<DiscountRule> awardsInfo;

    @SerializedName("sku")
    public String sku;

    @SerializedName("upcCodes")
    public List<String> upcCodes;

    @SerializedName("sodium")
    public BigDecimal sodium;

    @SerializedName("fiber")
    public BigDecimal fiber;

    @SerializedName("sugar")
    public BigDecimal sugar;

    @SerializedName("saturatedFat")
    public BigDecimal saturatedFat;

    @SerializedName("tags")
    public List<StoreTag> tags;

    @SerializedName("tagName")
    public String tagName;

    /**
     * Starts as an empty list whichever constructor runs. Gson replaces it only when the JSON has
     * the key, and may then set null.
     */
    @SerializedName("tagNames")
    public List<String> tagNames = new ArrayList<>();

    /**
     * Used by Gson, so the field initializers run for items read from JSON.
     */
    public AddToCartEvent() {
    }

    /**
     * Copies references, so lists and nested objects are shared with the MenuItem2 rather than
     * cloned. tagName stays null and tagNames empty because they are not copied.
     */
    public AddToCartEvent(MenuItem2 item) {
        this.menuItemId = item.menuItemId;
        this.categoryId = item.categoryId;
        this.price = item.price;
        this.priceWithPromo = item.priceWithPromo;
        this.image = item.image;
        this.name = item.name;
        this.description = item.description;
        this.weightable = item.weightable;
        this.pointsQuota = item.pointsQuota;
        this.uom = item.uom;
        this.images = item.images;
        this.quantity = item.quantity;
        this.relatedModifiers = item.relatedModifiers;
        this.modifierGroups = item.modifierGroups;
        this.netWeight = item.netWeight;
        this.grossWeight = item.grossWeight;
        this.multipliedKiloCalories = item.multipliedKiloCalories;
        this.multipliedProtein = item.multipliedProtein;
        this.multipliedCarbohydrate = item.multipliedCarbohydrate;
        this.multipliedFat = item.multipliedFat;
        this.allergens = item.allergens;
        this.categoryName = item.categoryName;
        this.currency = item.currency;
        this.menuBitSettings = item.menuBitSettings;
        this.awardsInfo = item.awardsInfo;
        this.sku = item.sku;
        this.upcCodes = item.upcCodes;
        this.sodium = item.sodium;
        this.fiber = item.fiber;
        this.sugar = item.sugar;
        this.saturatedFat = item.saturatedFat;
        this.tags = item.tags;
    }

    /**
     * The price the customer pays: the promo price when it is lower than the base price.
     */
    public double getPrice() {
        // Compares against the base price, so price must be non-null. With price 5.00, a promo of
        // 4.50 gives 4.5, while a promo of 5.50 or 5.00 gives 5.0. The double result drops
        // BigDecimal precision.
        if (priceWithPromo != null && price.compareTo(priceWithPromo) > 0) {
            return priceWithPromo.doubleValue();
        }
        return price.doubleValue();
    }

    public boolean isNew() {
        // Each test masks the settings with that attribute's own bit, so an item can be both new
        // and popular.
        return (menuBitSettings & MenuItem2.MenuItemAttribute.NEW.getTypeBitSettings()) != 0;
    }

    public boolean isPopular() {
        return (menuBitSettings & MenuItem2.MenuItemAttribute.POPULAR.getTypeBitSettings()) != 0;
    }

    /**
     * The item has modifiers when any related modifier exists or any group has at least one child.
     * Empty groups do not count.
     */
    public boolean hasNoModifiers() {
        if (relatedModifiers != null && !relatedModifiers.isEmpty()) {
            return false;
        }
        if (modifierGroups != null) {
            for (ModifierGroup group : modifierGroups) {
                if (group.children != null && !group.children.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every related modifier of the item, nested ones included, in tree order.
     */
    public List<MenuItem3> getGroupModifiers() {
        // A new list on each call, but the MenuItem3 objects in it are the item's own, so changes
        // to their selection fields show in the item.
        List<MenuItem3> result = new ArrayList<>();
        if (relatedModifiers != null) {
            collectRelated(relatedModifiers, result);
        }
        return result;
    }

    /**
     * Depth-first, parent before children. For A with children B and C, followed by a sibling D,
     * the order is A, B, C, D.
     */
    private static void collectRelated(List<MenuItem3> source, List<MenuItem3> result) {
        for (MenuItem3 modifier : source) {
            result.add(modifier);
            if (modifier.children != null) {
                collectRelated(modifier.children, result);
            }
        }
    }

    /**
     * Name of a related or common modifier of this item, or an empty string when the item has none
     * with that id.
     */
    public String getModifierName(String modifierId) {
        // Walks the flattened related tree first, so a related modifier wins over a group modifier
        // with the same id. A null modifierId matches nothing here, because equals(null) is false.
        for (MenuItem3 modifier : getGroupModifiers()) {
            if (modifier.id != null && modifier.id.equals(modifierId)) {
                return modifier.name;
            }
        }
        if (modifierGroups != null) {
            for (ModifierGroup group : modifierGroups) {
                Modifier modifier = group.findChildById(modifierId);
                if (modifier != null) {
                    return modifier.name;
                }
            }
        }
        // Callers get an empty string when nothing matches. A match whose name is null still
        // returns null.
        return "";
    }
}
