/*
 * Holds one promo award as read from JSON, plus progress fields that the app fills in itself.
 * getFreeItems and getSetItems each merge a category list with an item list. updateProgress walks
 * the merged set list to total the required and bought quantities and to build labels for missing
 * items. isConditionMet then checks those totals or, failing that, the common-quantity
 * restriction. Call updateProgress before isConditionMet, or the counts may be unset or stale.
 */
package com.mirotra.customer.core.promo.network.model;

import android.text.TextUtils;

import app.network.model.IdentifiedItem;
import app.network.model.ItemRestrictions;
import app.network.model.NamedItem;
import app.network.model.QuantifiedItem;
import promo.award.PromoAwardType;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.DateRange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PromoAward extends PromoWithTenant {
    @SerializedName("awardType")
    public PromoAwardType awardType;
    @SerializedName("awardValue")
    public BigDecimal awardValue;
    @SerializedName("receiptTermTotalCost")
    public BigDecimal receiptTermTotalCost;
    @SerializedName("timePeriods")
    public List<DateRange> timePeriods;
    @SerializedName("relevantStores")
    public List<IdentifiedItem> relevantStores;
    @SerializedName("relevantMenuCategories")
    public List<NamedItem> relevantMenuCategories;
    @SerializedName("relevantMenuItems")
    public List<NamedItem> relevantMenuItems;
    @SerializedName("relevantExcludedMenuItems")
    public List<NamedItem> relevantExcludedMenuItems;
    @SerializedName("relevantFreeMenuCategories")
    public List<QuantifiedItem> relevantFreeMenuCategories;
    @SerializedName("relevantFreeMenuItems")
    public List<QuantifiedItem> relevantFreeMenuItems;
    @SerializedName("relevantSetCategories")
    public List<QuantifiedItem> relevantSetCategories;
    @SerializedName("relevantSetItems")
    public List<QuantifiedItem> relevantSetItems;
    @SerializedName("relevantSetItemsWithCommonQuantity")
    public ItemRestrictions relevantSetItemsWithCommonQuantity;

    //progress
    public Integer achievedCount;
    /**
     * These three fields have no SerializedName, so Gson matches them by field name, and
     * updateProgress overwrites them.
     */
    public Integer requiredCount;
    public List<String> missingItems;

    /**
     * Categories come first, then items. An empty merge returns null rather than an empty list, so
     * callers must check for null.
     */
    public List<QuantifiedItem> getFreeItems() {
        List<QuantifiedItem> freeItems = new ArrayList<>();
        if (relevantFreeMenuCategories != null)
            freeItems.addAll(relevantFreeMenuCategories);
        if (relevantFreeMenuItems != null)
            freeItems.addAll(relevantFreeMenuItems);
        return freeItems.size() > 0 ? freeItems : null;
    }

    /**
     * Uses the same merge order and the same null-on-empty rule as getFreeItems, over set
     * categories and set items.
     */
    public List<QuantifiedItem> getSetItems() {
        List<QuantifiedItem> setItems = new ArrayList<>();
        if (relevantSetCategories != null)
            setItems.addAll(relevantSetCategories);
        if (relevantSetItems != null)
            setItems.addAll(relevantSetItems);
        return setItems.size() > 0 ? setItems : null;
    }

    /**
     * True when the counted total has reached the requirement or the common-quantity restriction
     * reports itself satisfied. Null counts fall through to the second test.
     */
    public boolean isConditionMet() {
        return (requiredCount != null && achievedCount != null && achievedCount >= requiredCount)
                || (relevantSetItemsWithCommonQuantity != null && relevantSetItemsWithCommonQuantity.isSatisfied());
    }

    // Recounts required and bought set quantities and lists the items still missing
    public void updateProgress() {
        List<QuantifiedItem> setItems = getSetItems();
        // With no set items, earlier counts and missing items are left untouched, so they may
        // still be null.
        if (setItems == null || setItems.isEmpty()) {
            return;
        }
        // Trace: item A with qty 2 and bought 1, plus item B with no qty and no bought, gives
        // required 3, achieved 1, and missing entries A: 1 and B: 1.
        missingItems = new ArrayList<>();
        achievedCount = 0;
        requiredCount = 0;
        for (QuantifiedItem item : setItems) {
            // Items with no name are left out of every total; no bought quantity counts as zero.
            if (TextUtils.isEmpty(item.name)) {
                continue;
            }
            int bought = item.boughtQty == null ? 0 : item.boughtQty;
            if (item.qty == null) {
                // The default is written back into the item, so the item itself is changed and
                // later reads see qty 1.
                item.qty = 1;
            }
            // Each item counts only up to its qty: qty 2 and bought 3 add 2 of 2.
            requiredCount += item.qty;
            achievedCount += Math.min(bought, item.qty);
            // For example, qty 3 and bought 1 gives missing 2 and the label Tea: 2, while bought 4
            // gives 0 and no label.
            int missingCount = bought > item.qty ? 0 : item.qty - bought;
            if (missingCount > 0) {
                missingItems.add(String.format(Locale.US, "%s: %d", item.name, missingCount));
            }
        }

        // An empty list becomes null, so null here means nothing is missing.
        if (missingItems.isEmpty()) {
            missingItems = null;
        }
    }

}
