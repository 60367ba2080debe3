/*
 * Menu item model filled by copying every field of an AddToCartEvent, with Gson names on the
 * fields that map to JSON. The constructor also builds modifierItems from the related modifiers,
 * and the two modifier price helpers read that list. getEffectivePrice picks between price and
 * priceWithPromo. Attribute helpers decode the int menuBitSettings against the nested
 * MenuItemAttribute enum, whose constants each hold a single-bit mask, a drawable and a tooltip.
 * The remaining helpers answer presence questions about tags, nutrition values and modifiers.
 */
package app.menu.model;

import android.content.Context;

import app.model.Currency2;

import app.common.helpers.CollectionUtils;
import app.common.helpers.DimenUtils;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.Allergen;
import com.mirotra.customer.core.common.network.MeasureUnit;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.DiscountRule;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.core.store.network.model.StoreTag;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuItem2 {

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

    /**
     * Primitive int, so unlike the boxed fields around it this can never be null.
     */
    @SerializedName("quantity")
    public int quantity;

    @SerializedName("relatedModifiers")
    public List<MenuItem3> relatedModifiers;

    /**
     * Modifier nodes built from the related modifiers
     */
    public List<ModifierNode> modifierItems;

    @SerializedName("modifierGroups")
    public List<ModifierGroup> modifierGroups;

    @SerializedName("netWeight")
    public BigDecimal netWeight;

    @SerializedName("grossWeight")
    public BigDecimal grossWeight;

    /**
     * Marked transient, so Gson neither reads nor writes it, and the constructor never sets it,
     * leaving it null until something assigns it.
     */
    public transient BigDecimal localPrice;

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

    /**
     * Category name
     */
    @SerializedName("categoryName")
    public String categoryName;

    /**
     * Currency definition
     */
    @SerializedName("currency")
    public Currency2 currency;

    /**
     * Item attribute flags, one bit per {@link MenuItemAttribute}
     */
    @SerializedName("menuBitSettings")
    public int menuBitSettings;

    /**
     * Awards info for this item
     */
    @SerializedName("awardsInfo")
    public List<DiscountRule> awardsInfo;

    /**
     * menu item sku
     */
    @SerializedName("sku")
    public String sku;

    /**
     * menu item upc codes
     */
    @SerializedName("upcCodes")
    public List<String> upcCodes;

    /**
     * menu item sodium
     */
    @SerializedName("sodium")
    public BigDecimal sodium;

    /**
     * menu item fiber
     */
    @SerializedName("fiber")
    public BigDecimal fiber;

    /**
     * menu item sugar
     */
    @SerializedName("sugar")
    public BigDecimal sugar;

    /**
     * menu item saturatedFat
     */
    @SerializedName("saturatedFat")
    public BigDecimal saturatedFat;

    /**
     * menu item tags
     */
    @SerializedName("tags")
    public List<StoreTag> tags;

    /**
     * Carries no Gson name annotation and is reset to 0 by the constructor rather than copied from
     * the event.
     */
    public int extraCount;

    /**
     * Copies each field by reference, so lists such as images, allergens and tags are the same
     * objects the event holds; localPrice is left untouched.
     */
    public MenuItem2(AddToCartEvent item) {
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
        // modifierItems stays null when relatedModifiers is null or empty; getPriceWithModifiers
        // guards against null and getMinimalPriceWithModifiers against null or empty before
        // iterating.
        if (this.relatedModifiers != null && !this.relatedModifiers.isEmpty()) {
            this.modifierItems = ModifierNode.fromRelatedModifiers(item.relatedModifiers);
        }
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
        extraCount = 0;
    }

    /**
     * isEnabled matches by exact equality and NONE's mask is 0, so this is true only when
     * menuBitSettings is 0: 0 matches [NONE], while 0x0009 matches no constant and gives false.
     */
    public boolean hasNoAttributes() {
        return MenuItemAttribute.isEnabled(MenuItemAttribute.NONE, menuBitSettings);
    }

    /**
     * Promo price divided by 100, rounded to two decimal places
     */
    public double getPromoPriceRatio() {
        // Requires a non-null priceWithPromo. With scale 2 and half-down rounding, 1250 gives
        // 12.5, and 1234.5 gives 12.345, which rounds to 12.34 because a tie goes toward zero.
        return priceWithPromo.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
    }

    /**
     * Tests each constant in declaration order with bitwise AND, so several flags can match, and
     * NONE (mask 0) is never added; menuBitSettings 0x0009 yields [NEW, SPICY].
     */
    public List<MenuItemAttribute> getAttributes() {
        List<MenuItemAttribute> attrs = new ArrayList<>();

        for (MenuItemAttribute menuItemAttribute : MenuItemAttribute.values()) {
            if ((menuBitSettings & menuItemAttribute.getTypeBitSettings()) != 0) {
                attrs.add(menuItemAttribute);
            }
        }

        return attrs;
    }

    public String getDisplayName(Context context) {
        // Adds the unit abbreviation after a comma whenever uom is set, without checking
        // weightable, unlike getNameWithUom.
        return uom != null ? String.format("%s, %s", name, context.getString(uom.abbreviationRes)) : name;
    }

    /**
     * Starts from the base price, not the promo price, and adds the extraPrice of every non-free
     * node; price 10 with nodes 2 (free), 3 and 1.5 gives 14.5.
     */
    public BigDecimal getPriceWithModifiers() {
        BigDecimal minPriceMod = price;
        if (modifierItems == null) {
            return minPriceMod;
        }
        for (ModifierNode ruleNode : modifierItems) {
            if (ruleNode.free) {
                continue;
            }

            minPriceMod = minPriceMod.add(ruleNode.extraPrice);
        }

        return minPriceMod;
    }

    /**
     * Promo price plus the cheapest modifier's extra price, or the promo price alone when there
     * are no modifier nodes.
     */
    public BigDecimal getMinimalPriceWithModifiers() {
        // The first node seeds the minimum and later nodes replace it only when strictly lower, so
        // extras 2, 0.5 and 1 with promo price 9 return 9.5.
        BigDecimal minPriceMod = null;
        if (modifierItems == null || modifierItems.isEmpty()) {
            return priceWithPromo;
        }

        for (ModifierNode ruleNode : modifierItems) {
            if (minPriceMod != null) {
                if (ruleNode.extraPrice.compareTo(minPriceMod) < 0) {
                    minPriceMod = ruleNode.extraPrice;
                }
            } else {
                minPriceMod = ruleNode.extraPrice;
            }
        }

        return priceWithPromo.add(minPriceMod);
    }

    /**
     * @param context used to resolve the strings
     * @return name of the menu item with abbreviation uom (if the item is weightable)
     */
    public String getNameWithUom(Context context) {
        String name = this.name;
        // weightable is a boxed Boolean, so it must be non-null here or unboxing throws
        // NullPointerException; the suffix is the menu_item_uom_place string filled with the unit
        // abbreviation.
        if (weightable && uom != null) {
            name += context.getString(R.string.menu_item_uom_place, context.getString(uom.abbreviationRes));
        }

        return name;
    }

    /**
     * Returns the lower price, falling back to price when priceWithPromo is null or not below it:
     * price 10 with promo 8 gives 8, with promo 12 gives 10.
     */
    public BigDecimal getEffectivePrice() {
        if (priceWithPromo != null && price.compareTo(priceWithPromo) > 0) {
            return priceWithPromo;
        } else {
            return price;
        }
    }

    public boolean hasTags() {
        return (tags != null && tags.size() > 0);
    }

    /**
     * True when at least one multiplied value is non-null and non-zero; compareTo treats 0 and
     * 0.00 alike as zero, which BigDecimal.equals would not.
     */
    public boolean hasNutritionInfo() {
        return !((multipliedKiloCalories == null || multipliedKiloCalories.compareTo(BigDecimal.ZERO) == 0) &&
                (multipliedProtein == null || multipliedProtein.compareTo(BigDecimal.ZERO) == 0) &&
                (multipliedCarbohydrate == null || multipliedCarbohydrate.compareTo(BigDecimal.ZERO) == 0) &&
                (multipliedFat == null || multipliedFat.compareTo(BigDecimal.ZERO) == 0));
    }

    /**
     * A non-empty relatedModifiers list decides at once; otherwise every group is scanned, so
     * modifierGroups and each group's children must then be non-null.
     */
    public boolean hasNoModifiers() {
        if (!CollectionUtils.isEmpty(this.relatedModifiers)) {
            return false;
        }
        for (ModifierGroup group : modifierGroups) {
            if (!group.children.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks presence only, so a field holding zero still counts as extended nutrition.
     */
    public boolean hasExtendedNutrition() {
        return sodium != null || fiber != null || sugar != null || saturatedFat != null;
    }

    /**
     * Counts tags having both an image and an imageId and compares that with the list size; null
     * tags give false, while an empty list gives 0 == 0 and so true.
     */
    public boolean allTagsHaveImages() {
        int allTagsWithImagesCount = 0;
        if(tags != null && tags.size() > 0) {
            for (StoreTag tag : tags) {
                if (tag.image != null && tag.image.imageId != null) {
                    allTagsWithImagesCount++;
                }
            }
        }

        return tags != null && tags.size() == allTagsWithImagesCount;
    }

    /**
     * Unlike allTagsHaveImages, a non-null image counts even without an imageId; null or empty
     * tags give true.
     */
    public boolean noTagsHaveImages() {
        if(tags != null && tags.size() > 0) {
            for (StoreTag tag : tags) {
                if (tag.image != null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Each constant holds a single-bit mask, a drawable resource and tooltip text;
     * DimenUtils.getString runs once per constant when the enum class is first initialised.
     */
    public enum MenuItemAttribute {
        NONE(0, 0, ""),                                             // 0x0000
        NEW(1, R.drawable.ic_attr_new, DimenUtils.getString(R.string.new_menu_item)),        // 0x0001
        POPULAR(1<<1, R.drawable.ic_attr_hit, DimenUtils.getString(R.string.popular_menu_item)),  // 0x0002
        NO_SPICY(1<<2, R.drawable.ic_attr_no_spice, DimenUtils.getString(R.string.attr_tooltip_not_spicy)),    // 0x0004
        SPICY(1<<3, R.drawable.ic_attr_hot, DimenUtils.getString(R.string.attr_tooltip_spicy)),      // 0x0008
        HEALTHY(1<<4, R.drawable.ic_attr_healthy_food, DimenUtils.getString(R.string.attr_tooltip_healthy)),// 0x0010
        NO_SUGAR(1<<5, R.drawable.ic_attr_no_sugar, DimenUtils.getString(R.string.attr_tooltip_no_sugar)),  // 0x0020
        NO_GLUTEN(1<<6, R.drawable.ic_attr_no_gluten, DimenUtils.getString(R.string.attr_tooltip_no_gluten)), // 0x0040
        VEGAN(1<<7, R.drawable.ic_attr_vegan, DimenUtils.getString(R.string.attr_tooltip_vegan)),      // 0x0080
        VEGETARIAN(1<<8,  R.drawable.ic_attr_vegetarian, DimenUtils.getString(R.string.attr_tooltip_vegetarian)), // 0x0100
        NO_ROASTING(1<<9,  R.drawable.ic_attr_no_fire, DimenUtils.getString(R.string.attr_tooltip_no_roasting)), // 0x0200
        UNTREATED_FOOD(1<<10, R.drawable.ic_attr_no_cook, DimenUtils.getString(R.string.attr_tooltip_untreated_food)), // 0x0400
        ON_FIRE(1<<11, R.drawable.ic_attr_fire, DimenUtils.getString(R.string.attr_tooltip_on_fire)),  // 0x0800
        STEAMED_FOOD(1<<12, R.drawable.ic_attr_steamed, DimenUtils.getString(R.string.attr_tooltip_steamed_food)), // 0x1000
        FISH(1<<13, R.drawable.ic_attr_fish, DimenUtils.getString(R.string.attr_tooltip_fish)),     // 0x2000
        BEEF(1<<14, R.drawable.ic_attr_beef, DimenUtils.getString(R.string.attr_tooltip_beef)),     // 0x4000
        CHICKEN(1<<15, R.drawable.ic_attr_chicken, DimenUtils.getString(R.string.attr_tooltip_chicken)), // 0x8000
        SEAFOOD(1<<16, R.drawable.ic_attr_seafood, DimenUtils.getString(R.string.attr_tooltip_seafood)), // 0x10000
        PORK(1<<17, R.drawable.ic_attr_pork, DimenUtils.getString(R.string.attr_tooltip_pork)),  // 0x20000
        TURKEY(1<<18, R.drawable.ic_attr_turkey, DimenUtils.getString(R.string.attr_tooltip_turkey)), // 0x40000
        LAMB(1<<19, R.drawable.ic_attr_lamb, DimenUtils.getString(R.string.attr_tooltip_lamb)),   // 0x80000
        AUTHOR_FOOD(1<<20, R.drawable.ic_attr_author_dish, DimenUtils.getString(R.string.attr_tooltip_author_dish)), // 0x100000
        AUTHOR_DRINKS(1<<21, R.drawable.ic_attr_author_drink, DimenUtils.getString(R.string.attr_tooltip_author_drink)), // 0x200000
        HALA(1<<22, R.drawable.ic_attr_halal, DimenUtils.getString(R.string.attr_tooltip_halal)), // 0x400000
        KOSHER(1<<23, R.drawable.ic_attr_kosher, DimenUtils.getString(R.string.attr_tooltip_kosher)), // 0x800000
        LOW_CALORIES(1<<24, R.drawable.ic_attr_low_kcal, DimenUtils.getString(R.string.attr_tooltip_low_calories)), //0x1000000
        ALCOHOL(1<<25, R.drawable.ic_attr_alcohol, DimenUtils.getString(R.string.attr_tooltip_alcohol));  //0x2000000


        private final int typeBitSettings;
        private final int drawableRes;
        private final String tooltip;

        MenuItemAttribute(int typeBitSettings, int drawableRes, String tooltip) {
            this.typeBitSettings = typeBitSettings;
            this.drawableRes = drawableRes;
            this.tooltip = tooltip;
        }

        /**
         * Compares each mask with the whole bitSettings value for equality rather than testing a
         * bit, so only an exact single-mask value matches; a null bitSettings throws on unboxing.
         */
        public static boolean isEnabled(MenuItemAttribute attribute, Integer bitSettings) {
            List<MenuItemAttribute> attrs = new ArrayList<>();
            for (MenuItemAttribute menuItemAttribute : MenuItemAttribute.values()) {
                if (menuItemAttribute.getTypeBitSettings() == bitSettings) {
                    attrs.add(menuItemAttribute);
                }
            }
            return attrs.contains(attribute);
        }

        public int getDrawableRes() {
            return drawableRes;
        }

        public String getTooltip() {
            return tooltip;
        }

        public int getTypeBitSettings() {
            return typeBitSettings;
        }
    }
}
