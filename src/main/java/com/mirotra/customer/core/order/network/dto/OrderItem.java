/*
 * Represents one line of an order as mapped by Gson, with prices, an image and two lists of
 * Modifier. applySync merges a server SyncOrderItem into the item, reusing the item's own Modifier
 * objects matched by id and overwriting their quantities. There are two equality notions. equals
 * and hashCode compare what the item is: the menu item, the weight and the modifier sets in any
 * order. fieldsEqual compares nearly every stored field. OrderItemRequest copies the fields that
 * are sent back.
 */
package com.mirotra.customer.core.order.network.dto;

import android.text.TextUtils;

import app.common.util.AppLogger;
import app.model.Currency2;
import com.mirotra.customer.core.store.network.model.Image;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class OrderItem {
    private static final String LOG_TAG = "OrderItem";

    @SerializedName("orderItemId")
    public String orderItemId = UUID.randomUUID().toString();

    @SerializedName("menuItemId")
    public String menuItemId;

    @SerializedName("quantity")
    public Integer quantity;

    @SerializedName("weight")
    public BigDecimal weight;

    @SerializedName("name")
    public String name;

    @SerializedName("categoryName")
    public String categoryName;

    @SerializedName("description")
    public String description;

    @SerializedName("note")
    public String note;

    @SerializedName("image")
    public Image image;

    @SerializedName("totalPrice")
    public BigDecimal totalPrice;
    @SerializedName("price")
    public BigDecimal price;
    @SerializedName("basePrice")
    public BigDecimal basePrice;

    @SerializedName("localPrice")
    public BigDecimal localPrice;

    @SerializedName("localTotalPrice")
    public BigDecimal localTotalPrice;

    @SerializedName("isModifiersAvailable")
    public Boolean isModifiersAvailable;

    @SerializedName("currency")
    public Currency2 currency;


    @SerializedName("commonModifiers")
    public List<Modifier> commonModifiers;

    @SerializedName("relatedModifiers")
    public List<Modifier> relatedModifiers;

    public OrderItem() {
    }

    /**
     * Check that modifiers lists are equal.
     * NulSafe.
     */
    private boolean modifiersEqual(List<Modifier> m1, List<Modifier> m2) {
        if (m1 == null && m2 == null) return true;
        // Null and empty count as the same: null against an empty list is equal, while null
        // against a non-empty list is not.
        if (m1 == null || m2 == null) {
            if (m2 != null && m2.size() > 0 || m1 != null && m1.size() > 0) return false;
            return true;
        }

        if (m1.size() != m2.size()) return false;

        // Sorting copies leaves the callers' lists untouched. Sorting by id and then calling
        // List.equals compares id and quantity pairwise, so [a×1, b×2] equals [b×2, a×1]. Sorting
        // throws if any modifierId is null.
        List<Modifier> m1s = new ArrayList<Modifier>(m1);
        List<Modifier> m2s = new ArrayList<Modifier>(m2);
        Collections.sort(m1s);
        Collections.sort(m2s);
        return m1s.equals(m2s);
    }

    public void applySync(SyncOrderItem syncOrderItem) {
        if (syncOrderItem == null) {
            AppLogger.warn(LOG_TAG, "syncOrderDto is null");
            return;
        }
        // A mismatched id only logs an error and leaves every field unchanged.
        if (!Objects.equals(this.orderItemId, syncOrderItem.orderItemId)) {
            AppLogger.error(LOG_TAG, "trying to update orderItem with id " + this.orderItemId + " using syncOrderItemDto with id " + syncOrderItem.orderItemId);
        } else {
            // Note, quantity and all three prices are taken from the server as they are, nulls
            // included.
            this.note = syncOrderItem.note;
            this.quantity = syncOrderItem.quantity;
            this.basePrice = syncOrderItem.basePrice;
            this.price = syncOrderItem.price;
            this.totalPrice = syncOrderItem.totalPrice;

            // Indexes the current common and related modifiers by id so server entries reuse the
            // same objects. A related modifier with the same id as a common one replaces it in the
            // map.
            Map<String, Modifier> modifiers = new HashMap<>();

            if (commonModifiers != null)
                for (Modifier m : commonModifiers) {
                    if (TextUtils.isEmpty(m.modifierId)) {
                        AppLogger.warn(LOG_TAG, "local modifier without id");
                        continue;
                    }
                    modifiers.put(m.modifierId, m);
                }

            if (relatedModifiers != null)
                for (Modifier m : relatedModifiers) {
                    if (TextUtils.isEmpty(m.modifierId)) {
                        AppLogger.warn(LOG_TAG, "local modifier without id");
                        continue;
                    }
                    modifiers.put(m.modifierId, m);
                }

            // The common list is rebuilt in server order from matched local modifiers, whose
            // quantity is overwritten. Server ids not found locally are dropped, and a null or
            // empty server list sets the field to null. For example, local [a, b] and server [b×3]
            // give [b with quantity 3].
            if (syncOrderItem.commonModifiers != null && !syncOrderItem.commonModifiers.isEmpty()) {
                List<Modifier> common = new ArrayList<>();
                for (SyncModifier m : syncOrderItem.commonModifiers) {
                    if (TextUtils.isEmpty(m.modifierId)) {
                        AppLogger.warn(LOG_TAG, "remote modifier without id");
                        continue;
                    }
                    Modifier existing = modifiers.get(m.modifierId);
                    if (existing != null) {
                        existing.quantity = m.quantity;
                        common.add(existing);
                    } else {
                        AppLogger.warn(LOG_TAG, "unexpected modifier in syncOrderDto");
                    }
                }
                this.commonModifiers = common;
            } else {
                this.commonModifiers = null;
            }

            // Related modifiers follow the same rule. Because the map holds both kinds, a local
            // common modifier moves into the related list if the server lists it there.
            if (syncOrderItem.relatedModifiers != null && !syncOrderItem.relatedModifiers.isEmpty()) {
                List<Modifier> related = new ArrayList<>();
                for (SyncModifier m : syncOrderItem.relatedModifiers) {
                    if (TextUtils.isEmpty(m.modifierId)) {
                        AppLogger.warn(LOG_TAG, "remote modifier without id");
                        continue;
                    }
                    Modifier existing = modifiers.get(m.modifierId);
                    if (existing != null) {
                        existing.quantity = m.quantity;
                        related.add(existing);
                    } else {
                        AppLogger.warn(LOG_TAG, "unexpected modifier in syncOrderDto");
                    }
                }
                this.relatedModifiers = related;
            } else {
                this.relatedModifiers = null;
            }
        }
    }

    /** @return local total price divided by 100, rounded half down to two decimals. */
    public double getLocalTotalPriceValue(){
        // Throws NullPointerException when localTotalPrice is null. An exact half is rounded down,
        // so 1234.5 gives 12.34.
        return localTotalPrice.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
    }

    public Modifier findModifier(String modifierId) {
        // An empty id returns null. Related modifiers are searched before common ones, so an id
        // present in both returns the related entry.
        if (TextUtils.isEmpty(modifierId))
            return null;

        if (relatedModifiers != null && !relatedModifiers.isEmpty())
            for (Modifier m : relatedModifiers)
                if (Objects.equals(modifierId, m.modifierId))
                    return m;

        if (commonModifiers != null && !commonModifiers.isEmpty())
            for (Modifier m : commonModifiers)
                if (Objects.equals(modifierId, m.modifierId))
                    return m;

        return null;
    }

    /**
     * Uses order-sensitive List.equals on the modifier lists. categoryName, basePrice,
     * isModifiersAvailable and currency are not compared.
     */
    public boolean fieldsEqual(Object o) {
        if (this == o) return true;
        if (o == null || OrderItem.class != o.getClass()) return false;

        OrderItem orderItem = (OrderItem) o;

        if (!Objects.equals(orderItemId, orderItem.orderItemId)) return false;
        if (!Objects.equals(menuItemId, orderItem.menuItemId)) return false;
        if (!Objects.equals(quantity, orderItem.quantity)) return false;
        if (!Objects.equals(weight, orderItem.weight)) return false;
        if (!Objects.equals(name, orderItem.name)) return false;
        if (!Objects.equals(description, orderItem.description)) return false;
        if (!Objects.equals(note, orderItem.note)) return false;
        if (!Objects.equals(image, orderItem.image)) return false;
        if (!Objects.equals(totalPrice, orderItem.totalPrice)) return false;
        if (!Objects.equals(price, orderItem.price)) return false;
        if (!Objects.equals(localPrice, orderItem.localPrice)) return false;
        if (!Objects.equals(localTotalPrice, orderItem.localTotalPrice)) return false;
        if (!Objects.equals(commonModifiers, orderItem.commonModifiers)) return false;
        return Objects.equals(relatedModifiers, orderItem.relatedModifiers);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || OrderItem.class != o.getClass()) return false;
        OrderItem orderItem = (OrderItem) o;

        // Throws NullPointerException if this menuItemId is null. The item id, quantity, note and
        // prices are ignored, so two lines for the same dish with the same modifiers and weight
        // are equal.
        if (!menuItemId.equals(orderItem.menuItemId)) return false;
        if (!modifiersEqual(relatedModifiers, orderItem.relatedModifiers)) return false;
        if (!modifiersEqual(commonModifiers, orderItem.commonModifiers)) return false;
        return Objects.equals(weight, orderItem.weight);
    }

    public boolean isModifiersAvailable() {
        // A flag missing from the server reads as false.
        return (isModifiersAvailable != null ? isModifiersAvailable : false);
    }

    public int countModifiers() {
        // Counts one per modifier entry, not per quantity; a null list counts as zero.
        int count = 0;
        if (relatedModifiers != null)
            count += relatedModifiers.size();
        if (commonModifiers != null)
            count += commonModifiers.size();
        return count;
    }

    @Override
    public int hashCode() {
        // Hashes only menuItemId and weight, which equals also compares. Leaving the modifiers out
        // keeps the hash consistent with their order-insensitive comparison.
        int res = menuItemId.hashCode();
        res = 31 * res + (weight != null ? weight.hashCode() : 0);
        return res;
    }
}
