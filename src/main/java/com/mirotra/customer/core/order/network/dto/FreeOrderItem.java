/*
 * Models a promotional free item chosen for an order, read from and written to JSON by Gson. Two
 * notions of sameness coexist. equals and hashCode go by orderItemId through the Labeled text.
 * matchesItem and findEquivalent go by promoId plus freeMenuItemId. fromMenuItem builds a new
 * selection from a menu item, and totalQuantity sums positive quantities per promotion, optionally
 * per menu item.
 */
package com.mirotra.customer.core.order.network.dto;

import android.text.TextUtils;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;

import com.mirotra.customer.core.common.network.MeasureUnit;
import com.mirotra.customer.core.store.network.model.MenuItem2;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class FreeOrderItem implements Labeled {

    @Override
    public String getText() {
        return orderItemId;
    }

    @SerializedName("orderItemId")
    public String orderItemId;

    @SerializedName("freeMenuItemId")
    public String freeMenuItemId;

    @SerializedName("quantity")
    public Integer quantity;

    @SerializedName("name")
    public String name;

    @SerializedName("weight")
    public BigDecimal weight;

    @SerializedName("unitsOfMeasure")
    MeasureUnit unitsOfMeasure;

    @SerializedName("promoId")
    public String promoId;

    /**
     * Sameness for a selection means the same promotion and the same free menu item, whatever the
     * orderItemId or quantity.
     */
    public boolean matchesItem(FreeOrderItem item) {
        if(item == null) return false;

        return Objects.equals(item.promoId, promoId)
                && Objects.equals(item.freeMenuItemId, freeMenuItemId);
    }

    /**
     * Returns the first element, in list order, that matches item by promotion and menu item.
     * Returns null when the list or item is null or when nothing matches.
     */
    public static FreeOrderItem findEquivalent(List<FreeOrderItem> set, FreeOrderItem item) {
        if (set != null && item != null) {
            for (FreeOrderItem i : set) {
                if (i.matchesItem(item)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty promo id, a null item or a zero quantity. Each call draws a new
     * random orderItemId, so two results built from the same menu item match by matchesItem but
     * are not equal. weight is left unset.
     */
    public static FreeOrderItem fromMenuItem(String promoId, MenuItem2 item) {
        if(TextUtils.isEmpty(promoId) || item == null || item.quantity == 0) return null;

        FreeOrderItem result = new FreeOrderItem();
        result.orderItemId = UUID.randomUUID().toString();
        result.freeMenuItemId = item.menuItemId;
        result.quantity = item.quantity;
        result.name = item.name;
        result.unitsOfMeasure = item.unitOfMeasure;
        result.promoId = promoId;

        return result;
    }

    /**
     * Example with items (promo A, menu X, 2), (A, Y, 1), (B, X, 5) and (A, X, 0): for promo A and
     * menu X the total is 2, and with menuItemId null it is 3. Items with a non-positive quantity
     * are skipped.
     */
    public static int totalQuantity(List<FreeOrderItem> orderItems, String promoId, String menuItemId){
        if(orderItems == null || orderItems.size() == 0) return 0;
        if(TextUtils.isEmpty(promoId)) return 0;

        int total = 0;
        for(FreeOrderItem item : orderItems) {
            if(Objects.equals(promoId, item.promoId)) {
                if(item.quantity <= 0) continue;
                if(menuItemId != null) { //считать только для соответствующей позиции
                    if(Objects.equals(menuItemId, item.freeMenuItemId)) {
                        total += item.quantity;
                    }
                } else { //считать все позиции для промоакции
                    total += item.quantity;
                }
            }
        }
        return total;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any Labeled with the same text counts as equal, not only another FreeOrderItem, so an
        // OrderSummary whose orderId equals this orderItemId compares equal from this side.
        if(!(o instanceof Labeled)) return false;

        Labeled that = (Labeled) o;
        return Objects.equals(getText(), that.getText());
    }

    @Override
    public int hashCode() {
        return orderItemId != null ? orderItemId.hashCode() : 0;
    }
}
