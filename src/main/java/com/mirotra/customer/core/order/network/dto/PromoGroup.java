/*
 * Gson model of one promotion offering free menu items with a cap on how many may be chosen.
 * applySelectedQuantity changes the quantity on one MenuItem2 of menuItems and recomputes
 * selectedItemsQty from all items. forEachMenuItem walks the items of several groups.
 */
package com.mirotra.customer.core.order.network.dto;

import rx.functions.Action2;

import com.google.gson.annotations.SerializedName;

import com.mirotra.customer.core.store.network.model.MenuItem2;

import java.util.List;
import java.util.Objects;

public class PromoGroup {
    @SerializedName("promoId")
    public String promoId;

    @SerializedName("promoName")
    public String promoName;

    @SerializedName("maxItemsQuantity")
    public int maxItemsQuantity;

    @SerializedName("menuItems")
    public List<MenuItem2> menuItems;

    @SerializedName("selectedItemsQty")
    public int selectedItemsQty;

    // Sets the item's quantity, clamped so the group total does not exceed maxItemsQuantity
    public void applySelectedQuantity(String menuItemId, int quantity) {
        if(menuItemId == null || menuItems == null || menuItems.size() == 0) return;
        if(quantity < 0) quantity = 0;
        MenuItem2 selectedItem = null;

        int totalQty = 0;
        for (MenuItem2 m : menuItems) {
            if (Objects.equals(menuItemId, m.menuItemId)) {
                selectedItem = m;
            } else {
                totalQty += m.quantity;
            }
        }

        // For an unknown id nothing changes, including selectedItemsQty.
        if (selectedItem == null) return;

        int newQty = quantity;

        // Example with max 3, other items totalling 2 and a request of 4: newQty becomes 1 and
        // selectedItemsQty 3. If the other items already total 4, newQty is 0 and selectedItemsQty
        // stays 4.
        if (totalQty + quantity > maxItemsQuantity) {
            newQty = maxItemsQuantity - totalQty;
            newQty = newQty >= 0 ? newQty : 0;
        }

        selectedItemsQty = totalQty + newQty;
        selectedItem.quantity = newQty;
    }

    /**
     * Calls consumer for each item together with its group, in list order. A null or empty list
     * does nothing, and groups with null menuItems are skipped.
     */
    public static void forEachMenuItem(List<PromoGroup> promoGroups, Action2<MenuItem2, PromoGroup> consumer) {
        if(promoGroups != null && promoGroups.size() != 0) {
            for(PromoGroup p : promoGroups) {
                if(p.menuItems == null) continue;
                for(MenuItem2 m : p.menuItems) {
                    consumer.call(m, p);
                }
            }
        }

    }
}
