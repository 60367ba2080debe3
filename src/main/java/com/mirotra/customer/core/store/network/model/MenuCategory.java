/*
 * Menu category tree as parsed by Gson, with helpers that work on the flattened tree.
 * flattenCategories walks the tree through collectCategories, and both withSpecialCategories and
 * findMenuItemsByName build on that flat list. withSpecialCategories also writes each item's
 * categoryName as a side effect. findCategoryById searches only the list it is given, so nested
 * lookup needs a flattened list.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import app.common.helpers.CollectionUtils;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class MenuCategory {

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "menuCategories")
    public List<MenuCategory> menuCategories;

    @SerializedName(value = "menuItems")
    public List<AddToCartEvent> menuItems;

    @SerializedName(value = "image")
    public Image image;

    @SerializedName(value = "orderId")
    public String orderId;

    @SerializedName(value = "parentId")
    public String parentId;

    /**
     * Puts synthetic New and Popular categories ahead of the original top-level list. They hold
     * items flagged by isNew or isPopular across the whole tree, and each is added only when
     * nonempty. Each call creates fresh random ids, so those ids differ between calls.
     */
    public static List<MenuCategory> withSpecialCategories(List<MenuCategory> categories) {
        List<MenuCategory> flattenedCategories = flattenCategories(categories);
        List<AddToCartEvent> allItems = new ArrayList<>();
        for (int i = 0; i < flattenedCategories.size(); i++) {
            MenuCategory category = flattenedCategories.get(i);
            // menuItems must be non-null on every category, nested ones included, since it is
            // iterated without a check; each item's categoryName is overwritten with its own
            // category's name.
            for (AddToCartEvent item : category.menuItems) {
                item.categoryName = category.name;
            }
            allItems.addAll(category.menuItems);
        }

        List<AddToCartEvent> newItems = new ArrayList<>();
        List<AddToCartEvent> popularItems = new ArrayList<>();
        MenuCategory newItemsCategory = new MenuCategory();
        newItemsCategory.id = UUID.randomUUID().toString();
        newItemsCategory.name = Application.getInstance().getString(R.string.new_menu_item);
        MenuCategory popularItemsCategory = new MenuCategory();
        popularItemsCategory.id = UUID.randomUUID().toString();
        popularItemsCategory.name = Application.getInstance().getString(R.string.popular_menu_item);

        Image firstNewItemImage = null;
        Image firstPopularItemImage = null;
        // An item can land in both special categories. Each category's image comes from the first
        // item in that group with a non-null image, in flattened order, so child items come before
        // their parent's.
        for (int i = 0; i < allItems.size(); i++) {
            AddToCartEvent item = allItems.get(i);
            if (item.isNew()) {
                newItems.add(item);
                if (firstNewItemImage == null) {
                    firstNewItemImage = item.image;
                }
            }
            if (item.isPopular()) {
                popularItems.add(item);
                if (firstPopularItemImage == null) {
                    firstPopularItemImage = item.image;
                }
            }
        }

        newItemsCategory.menuItems = newItems;
        newItemsCategory.image = firstNewItemImage;
        popularItemsCategory.menuItems = popularItems;
        popularItemsCategory.image = firstPopularItemImage;

        List<MenuCategory> specialCategories = new ArrayList<>();
        if (!CollectionUtils.isEmpty(newItemsCategory.menuItems)) {
            specialCategories.add(newItemsCategory);
        }
        if (!CollectionUtils.isEmpty(popularItemsCategory.menuItems)) {
            specialCategories.add(popularItemsCategory);
        }

        // The original list is appended as given, not flattened.
        specialCategories.addAll(categories);
        return specialCategories;
    }

    /**
     * Post-order: a category's children are added before the category itself, so A with children B
     * and C gives B, C, A.
     */
    private static void collectCategories(List<MenuCategory> categories, List<MenuCategory> result) {
        for (MenuCategory category : categories) {
            if (!CollectionUtils.isEmpty(category.menuCategories)) {
                collectCategories(category.menuCategories, result);
            }
            result.add(category);
        }
    }

    /**
     * Case-insensitive substring match over all categories, nested ones included. The
     * LinkedHashSet drops items that are equal by AddToCartEvent's equals and keeps first-found
     * order. A null or empty category list or search name gives an empty list.
     */
    public static List<AddToCartEvent> findMenuItemsByName(List<MenuCategory> categories, String itemName) {
        Set<AddToCartEvent> result = new LinkedHashSet<>();
        if (!CollectionUtils.isEmpty(categories) && !CollectionUtils.isEmptyString(itemName)) {
            List<MenuCategory> flattenedCategories = flattenCategories(categories);
            for (MenuCategory category : flattenedCategories) {
                if (!CollectionUtils.isEmpty(category.menuItems)) {
                    for (AddToCartEvent item : category.menuItems) {
                        if (!CollectionUtils.isEmptyString(item.name)) {
                            // toLowerCase uses the default locale on both sides.
                            if (item.name.toLowerCase().contains(itemName.toLowerCase())) {
                                result.add(item);
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * Returns a new list whose entries are the same category objects; the input must be non-null.
     */
    public static List<MenuCategory> flattenCategories(List<MenuCategory> categories) {
        List<MenuCategory> result = new ArrayList<>();
        collectCategories(categories, result);
        return result;
    }

    /**
     * Compares only top-level entries; each category's id must be non-null, since equals is called
     * on it.
     */
    public static MenuCategory findCategoryById(List<MenuCategory> categories, String categoryId) {
        if (categories != null && !TextUtils.isEmpty(categoryId)) {
            for (MenuCategory category : categories) {
                if (category.id.equals(categoryId)) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Searches only this category's own menuItems for the first matching menuItemId; nested
     * categories are not searched, and an empty id gives null.
     */
    public AddToCartEvent findMenuItemById(String id) {
        if (TextUtils.isEmpty(id) || menuItems == null || menuItems.isEmpty()) {
            return null;
        }

        AddToCartEvent result = null;
        for (AddToCartEvent item : menuItems) {
            if (Objects.equals(item.menuItemId, id)) {
                result = item;
                break;
            }
        }
        return result;
    }
}
