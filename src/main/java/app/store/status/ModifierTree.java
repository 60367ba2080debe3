/*
 * Models one menu item's modifier choices as blocks of selectable rows keyed by name and view
 * number, and keeps a flat display list in step as the user picks options. Related modifiers come
 * from menu items and nest under the item that owns them; common modifiers come from modifier
 * groups, which advanceIndex opens one after another through orderedKeys. Each block that gets
 * picked is collapsed into summary rows, recorded both in the history block and in linksByKey so
 * they can later be found, replaced or torn down. Visited keys, usage counts, the pending
 * insertion index and the current key are shared state that selectKey, processSelection and the
 * insert and remove helpers read and update in turn. Static helpers turn model lists into
 * CartItems prefilled from a saved OrderItem and compute prices with percent discounts.
 */
package app.store.status;

import android.text.TextUtils;

import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.common.util.ThemeAttributes;
import promo.award.PromoAwardType;
import app.cart.adapter.ModifierAdapter;
import app.menu.model.CartItem;
import app.menu.model.CartSelection;
import app.menu.model.ModifierViewGroupKey;
import app.menu.model.PriceTotals;
import app.menu.model.QuantityPair;
import app.ui.order.ModifierListItem;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.DiscountRule;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action0;
import lib.functions.Callback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class ModifierTree {
    /**
     * Name of the top block of related modifiers; its view number is filled from the first menu
     * item's view group during construction.
     */
    public static final String ROOT_KEY_NAME = "rootKey";
    /**
     * Block that collects every summary row produced by expandKey, insertChildEntries,
     * insertNewEntry and applySelections; isComplete and isFinished leave it out of their checks.
     */
    public static final ModifierViewGroupKey HISTORY_KEY = new ModifierViewGroupKey("history", 0);
    public static final int DEFAULT_QUANTITY = 1;
    /**
     * Set by selectKey while a block is reopened; processSelection then skips clearing a
     * single-choice block and resets the flag after reading it.
     */
    public boolean inRecalculation;
    /**
     * Block whose option rows are currently expanded in the display list; selectKey removes that
     * block's rows before opening another.
     */
    private ModifierViewGroupKey currentKey;

    /**
     * Actions run by runPreCallbacks and runPostCallbacks in the order they were added;
     * removeKeyFromEntries empties the pre list each time it runs.
     */
    private final List<Action0> preCallbacks = new ArrayList<>();
    private final List<Action0> postCallbacks = new ArrayList<>();
    /**
     * One-shot display position for the next batch of summary rows; -1 means unset, in which case
     * nextEntryIndex is used, and every insert resets it to -1.
     */
    public int pendingIndex = -1;
    /**
     * Position in orderedKeys of the next common group that advanceIndex will open;
     * insertRootEntries moves it past the end.
     */
    public int nextIndex = 0;
    /**
     * All registered blocks; each list holds an optional label row followed by option rows.
     */
    private final Map<ModifierViewGroupKey, List<ModifierListItem>> entriesByKey = new HashMap<>();
    /**
     * Summary rows currently shown for each block, replaced by putLinks and dropped by
     * removeLinkedEntries.
     */
    private final Map<ModifierViewGroupKey, List<ModifierListItem>> linksByKey = new HashMap<>();
    /**
     * Smallest registered view number per name; latestKeyByName and getEntriesByName resolve a
     * bare name through it.
     */
    private final Map<String, Integer> firstIndexByName = new HashMap<>();
    /**
     * All registered view numbers per name, kept sorted so nextKey, lowerKey and lastIndexedKey
     * can step between blocks sharing a name.
     */
    private final Map<String, TreeSet<Integer>> indexesByName = new HashMap<>();
    /**
     * Binds an option or item id, and the history marker, to the key of the block that contains
     * it; only the name part of the bound key is used as the map key.
     */
    private final Map<String, ModifierViewGroupKey> keyByName = new HashMap<>();
    /**
     * Blocks the user has opened; processSelection, isFinished and findFirstPendingKey use it to
     * tell which blocks still need attention.
     */
    private final Set<ModifierViewGroupKey> visitedKeys = new HashSet<>();
    /**
     * Common group keys, all at view number 0, in the order the groups were given.
     */
    private final List<ModifierViewGroupKey> orderedKeys = new ArrayList<>();
    /**
     * Per-block pick counters; addUsage, incrementUsage and decrementUsage key them by
     * canonicalKey.
     */
    public final Map<ModifierViewGroupKey, Integer> usageCounts = new HashMap<>();
    /**
     * Rules applied to every option's price while the blocks are built.
     */
    private final List<DiscountRule> discountRules;

    /**
     * Registers the related blocks built under a root key with no view number yet, then one block
     * per non-empty common group, then an empty history block so later appends to
     * getEntries(HISTORY_KEY) always find a list.
     */
    public ModifierTree(List<MenuItem3> modifierItems, List<ModifierGroup> groupList, List<DiscountRule> discountRules2) {
        // Must be assigned before the build calls below, which read it to fill each option's
        // discounted price.
        this.discountRules = discountRules2;
        // The root key starts without a view number; buildItemEntries fills it in from the first
        // item's view group.
        registerAll(
                buildItemEntries(
                        modifierItems,
                        new ModifierViewGroupKey(ROOT_KEY_NAME, null)));
        registerAll(buildModifierEntries(groupList));
        // History starts empty and summary rows are appended to this same list in place.
        registerKey(HISTORY_KEY, new ArrayList<>());
    }

    /**
     * Formats the name followed by a bracket holding an optional "quantity x " prefix and the
     * price without currency symbol; quantity 2 gives "(2 x " plus the formatted price plus ")",
     * quantity 1 drops the multiplier. quantity must be non-null since it is unboxed.
     */
    private String formatModifierLine(String name, Integer quantity, BigDecimal price) {
        StringBuilder lineText = new StringBuilder(name);
        lineText.append(" (");
        if (quantity > 1) {
            lineText.append(quantity);
            lineText.append(" x ");
        }
        lineText.append(FormatUtils.formatPriceNoSymbol(price));
        lineText.append(")");
        return lineText.toString();
    }

    /**
     * Returns price minus every applicable percent reduction; null, zero or negative prices and an
     * empty rule list pass through unchanged. A rule applies when it is a percent reduction that
     * does not exclude this kind of modifier, related or common. Compound rules take their percent
     * of the running total, others of the original price, so order matters: if applyPercent yields
     * that percent of its argument, price 100 with a plain 10% rule then a compound 10% rule gives
     * 100 - 10 = 90, then 90 - 9 = 81.
     */
    public static BigDecimal applyPercentDiscounts(BigDecimal price, boolean isRelated,
                                                   List<DiscountRule> rules) {
        if (price == null || price.compareTo(BigDecimal.ZERO) <= 0 || CollectionUtils.isEmpty(rules)) {
            return price;
        }
        BigDecimal total = price;
        Iterator<DiscountRule> it = rules.iterator();
        while (it.hasNext()) {
            DiscountRule rule = it.next();
            if (rule.type == PromoAwardType.PERCENT_REDUCTION && (
                    (isRelated && !rule.excludeRelatedModifiers)
                            || (!isRelated && !rule.excludeCommonModifiers))) {
                total = total.subtract(
                        rule.compound ? FormatUtils.applyPercent(total, rule.percent)
                                : FormatUtils.applyPercent(price, rule.percent));
            }
        }
        return total;
    }

    /**
     * Depth-first search by id ignoring case; it looks inside an item's children only when that
     * item has a positive count, so options under unselected parents are not found. Returns the
     * first hit or null.
     */
    private static CartItem findItemByName(List<CartItem> items, String name) {
        for (CartItem item : items) {
            if (item.getId().equalsIgnoreCase(name)) {
                return item;
            }
            if ((item.getCount() > 0) && !CollectionUtils.isEmpty(item.children)) {
                CartItem hit = findItemByName(item.children, name);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * When the key already has a list the entries are appended to it; otherwise the passed list
     * itself becomes the stored value, so later appends through the map change that list too.
     */
    private void mergeEntries(ModifierViewGroupKey key,
                              List<ModifierListItem> entries,
                              Map<ModifierViewGroupKey, List<ModifierListItem>> entryMap) {
        if (entryMap.containsKey(key)) {
            entryMap.get(key).addAll(entries);
        } else {
            entryMap.put(key, entries);
        }
    }

    /**
     * Turns one common group's options into CartItems, first copying any saved quantity from
     * selectionMap into the option's selectedCount, which changes the model object in place.
     */
    public static List<CartItem> buildItemsForGroup(ModifierGroup group,
                                              Map<String, Integer> selectionMap) {
        List<CartItem> items = new ArrayList<>();
        boolean hasVariants = false;
        boolean withImages = false;
        for (Modifier child : group.children) {
            Integer storedQty = selectionMap.get(child.id);
            if (storedQty != null) {
                child.selectedCount = storedQty;
            }
            CartItem item;
            // When the group allows a single pick, priced options become NON_PLURAL and free ones
            // SIMPLE, whatever their image.
            if (group.getGroupMaxQuantity() != null && group.getGroupMaxQuantity() == 1) {
                BigDecimal price = child.price;

                if (price != null && price.compareTo(BigDecimal.ZERO) > 0) {
                    item = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL, child, group);
                } else {
                    item = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_SIMPLE, child, group);
                }
            } else {
                // Otherwise priced options are NON_PLURAL when capped at one each and PLURAL when
                // not; free options capped at one are NON_PLURAL only with an image, and uncapped
                // free ones are PLURAL.
                BigDecimal price = child.price;
                if (price != null && price.compareTo(BigDecimal.ZERO) > 0) {
                    if (child.maxQuantity != null && child.maxQuantity == 1) {
                        item = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL, child, group);
                    } else {
                        item = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_PLURAL, child, group);
                    }
                } else {
                    if (child.maxQuantity != null && child.maxQuantity == 1) {
                        Image img = child.image;
                        if (img != null && img.imageId != null) {
                            item = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL, child, group);
                        } else {
                            item = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_SIMPLE, child, group);
                        }
                    } else {
                        item = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_PLURAL, child, group);
                    }
                }
            }
            if (item.type == CartItem.ModifierType.ITEM_MODIFIER_PLURAL || item.type == CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL) {
                hasVariants = true;
            }
            Image img = child.image;
            if (img != null && img.imageId != null) {
                withImages = true;
            }
            items.add(item);
        }
        // Once any option needs a variant row, every SIMPLE row in the group is upgraded to
        // NON_PLURAL so the group uses one row style; one priced option plus two free single
        // options yields three NON_PLURAL rows.
        if (hasVariants) {
            for (CartItem it : items) {
                if (it.type == CartItem.ModifierType.ITEM_MODIFIER_SIMPLE) {
                    it.type = CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL;
                }
            }
        }
        // The image flag is shared: if any option has an image id, every item in the group is
        // marked withImages.
        Iterator<CartItem> it = items.iterator();
        while (it.hasNext()) {
            it.next().withImages = withImages;
        }
        return items;
    }

    /**
     * Same classification as buildItemsForGroup for related menu items, with two differences:
     * under a single-pick group a free item with an image becomes NON_PLURAL, and children are
     * built recursively with the same selection map. The SIMPLE upgrade and the image flag are
     * decided separately at each level, so a child list does not change its parent's rows.
     */
    public static List<CartItem> buildItems(List<MenuItem3> sources,
                                      Map<String, Integer> selectionMap) {
        List<CartItem> items = new ArrayList<>();
        boolean hasVariants = false;
        boolean withImages = false;
        for (MenuItem3 item : sources) {
            Integer storedQty = selectionMap.get(item.id);
            if (storedQty != null) {
                item.selectedCount = storedQty;
            }
            CartItem cartItem;
            if (item.getGroupMaxQuantity() != null && item.getGroupMaxQuantity() == 1) {
                BigDecimal price = item.price;
                if (price != null && price.compareTo(BigDecimal.ZERO) > 0) {
                    cartItem = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL, item);
                } else {
                    Image img = item.image;
                    if (img != null && img.imageId != null) {
                        cartItem = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL, item);
                    } else {
                        cartItem = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_SIMPLE, item);
                    }
                }
            } else {
                BigDecimal price = item.price;
                if (price != null && price.compareTo(BigDecimal.ZERO) > 0) {
                    if (item.maxQuantity != null && item.maxQuantity == 1) {
                        cartItem = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL, item);
                    } else {
                        cartItem = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_PLURAL, item);
                    }
                } else {
                    if (item.maxQuantity != null && item.maxQuantity == 1) {
                        Image img = item.image;
                        if (img != null && img.imageId != null) {
                            cartItem = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL, item);
                        } else {
                            cartItem = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_SIMPLE, item);
                        }
                    } else {
                        cartItem = new CartItem(CartItem.ModifierType.ITEM_MODIFIER_PLURAL, item);
                    }
                }
            }
            if (cartItem.type == CartItem.ModifierType.ITEM_MODIFIER_PLURAL || cartItem.type == CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL) {
                hasVariants = true;
            }
            if (!CollectionUtils.isEmpty(item.children)) {
                cartItem.children = buildItems(item.children, selectionMap);
            }
            Image img = item.image;
            if (img != null && img.imageId != null) {
                withImages = true;
            }
            items.add(cartItem);
        }
        if (hasVariants) {
            for (CartItem ci : items) {
                if (ci.type == CartItem.ModifierType.ITEM_MODIFIER_SIMPLE) {
                    ci.type = CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL;
                }
            }
        }
        Iterator<CartItem> it2 = items.iterator();
        while (it2.hasNext()) {
            it2.next().withImages = withImages;
        }
        return items;
    }

    // Uses the remaining free pool when present, otherwise the per-item free quantity.
    private static QuantityPair computeQuantityPair(Integer previousQuantity,
                                                    Integer maxQuantity,
                                                    Integer currentQuantity) {
        // maxQuantity is unboxed on every call, so it must be non-null; currentQuantity is unboxed
        // only when previousQuantity is set.
        int baseQty = maxQuantity;
        int deltaQty = 0;
        // With a previous value the pair is built from (previous - current, previous) when current
        // is below previous and from (0, previous) otherwise, so previous 3 and current 1 give (2,
        // 3); without one it is (0, maxQuantity).
        if (previousQuantity != null) {
            baseQty = previousQuantity;
            if (currentQuantity < baseQty) {
                deltaQty = previousQuantity - currentQuantity;
            }
        }
        return new QuantityPair(deltaQty, baseQty);
    }

    /**
     * Collects display texts of items with a positive count, each followed by those of its
     * selected children, depth-first.
     */
    private List<String> collectItemNames(List<CartItem> collection) {
        List<String> list = new ArrayList<>();
        for (CartItem item : collection) {
            if (item.getCount() > 0) {
                list.add(item.getDisplayText());
            }
            if ((item.getCount() > 0) && !CollectionUtils.isEmpty(item.children)) {
                list.addAll(collectItemNames(item.children));
            }
        }
        return list;
    }

    /**
     * With onlyRelated true it takes every selected related item and recurses into the children of
     * any selected item, so nested choices are included; with false it takes selected non-related
     * items at this level only.
     */
    private static List<com.mirotra.customer.core.order.network.dto.Modifier> collectSelectedModifiers(List<CartItem> source,
                                                        boolean onlyRelated) {
        List<com.mirotra.customer.core.order.network.dto.Modifier> result = new ArrayList<>();
        for (CartItem item : source) {
            if (item.isRelated() == onlyRelated && item.getCount() > 0) {
                result.add(item.toOrderModifier());
            }
            if (onlyRelated && item.getCount() > 0 && !CollectionUtils.isEmpty(item.children)) {
                result.addAll(collectSelectedModifiers(item.children, true));
            }
        }
        return result;
    }

    /**
     * Sums the charge for selected modifiers, related ones first and then common ones, together
     * with the same charge after percent discounts. Each group keeps a free-quantity pool in
     * quantityLookup, seeded from the item's group free quantity the first time the group is met
     * and replaced by qtyPair.remaining after each modifier of that group. Only the quantity above
     * qtyPair.applied is charged; an empty item list returns two zeros.
     */
    public static PriceTotals computeTotals(List<CartItem> items, List<DiscountRule> rules) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal discountedAmount = totalAmount;
        if (!CollectionUtils.isEmpty(items)) {
            Map<String, Integer> quantityLookup = new HashMap<>();
            List<com.mirotra.customer.core.order.network.dto.Modifier> selectedModifiers = new ArrayList<>();
            selectedModifiers.addAll(collectSelectedModifiers(items, true));
            selectedModifiers.addAll(collectSelectedModifiers(items, false));
            for (com.mirotra.customer.core.order.network.dto.Modifier modifier : selectedModifiers) {
                // A modifier whose id matches no reachable cart item is skipped without charge.
                CartItem cartItem = findItemByName(items, modifier.modifierId);
                if (cartItem != null) {
                    Integer availableQty = quantityLookup.get(cartItem.getGroupId());
                    if (availableQty == null) {
                        quantityLookup.put(cartItem.getGroupId(), cartItem.getGroupFreeQuantity());
                        availableQty = cartItem.getGroupFreeQuantity();
                    }
                    QuantityPair qtyPair = computeQuantityPair(availableQty, cartItem.getFreeQuantity(), modifier.quantity);
                    int allowedDifference = modifier.quantity - qtyPair.applied;
                    // Items priced at zero add nothing but still update the group pool below.
                    if (allowedDifference > 0 && cartItem.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal chunkTotal = cartItem.getPrice().multiply(
                                new BigDecimal(allowedDifference));
                        totalAmount = totalAmount.add(chunkTotal);
                        discountedAmount = discountedAmount.add(
                                applyPercentDiscounts(chunkTotal, cartItem.isRelated(), rules));
                    }
                    quantityLookup.put(cartItem.getGroupId(), qtyPair.remaining);
                }
            }
        }
        return new PriceTotals(totalAmount, discountedAmount);
    }

    /**
     * True when every registered block other than history satisfies its count rules; with only the
     * history block registered it is true.
     */
    private boolean isComplete() {
        for (ModifierViewGroupKey key : this.entriesByKey.keySet()) {
            if (key.equals(HISTORY_KEY) || isSatisfiedForKey(key)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Restores related choices from a saved order, starting at startKey and walking its later view
     * numbers with nextKey. In each block it selects entries whose id matches a saved related
     * modifier ignoring case, copies the quantity, and records a summary copy plus the child block
     * named by that modifier id. Copies go into history and the block's links, then each child
     * block is restored recursively; a null child key ends that recursion at once with true.
     */
    private boolean applySelections(OrderItem item,
                                   ModifierViewGroupKey startKey) {
        for (ModifierViewGroupKey key = startKey; key != null; key = nextKey(key)) {
            List<ModifierListItem> entries = getEntries(key);
            List<ModifierListItem> chosenEntries = new ArrayList<>();
            List<ModifierViewGroupKey> resolvedKeys = new ArrayList<>();
            markVisited(key);
            for (ModifierListItem entry : entries) {
                if (entry.relatedModifier != null) {
                    List<com.mirotra.customer.core.order.network.dto.Modifier> relatedList = item
                            .relatedModifiers;
                    if (relatedList != null) {
                        for (com.mirotra.customer.core.order.network.dto.Modifier related : relatedList) {
                            if (entry.relatedModifier.id.equalsIgnoreCase(related.modifierId)) {
                                entry.setSelected(true);
                                entry.setViewNumber(related.quantity);
                                CartSelection selection =
                                        new CartSelection(entry.relatedModifier, key, true);
                                ModifierListItem copy = new ModifierListItem(selection);
                                resolvedKeys.add(latestKeyByName(entry.relatedModifier.id));

                                chosenEntries.add(copy);
                            }
                        }
                    }
                }
            }
            // A block with no saved match still gets a placeholder row when hasSelectedChildren
            // allows it to stay empty; otherwise the whole restore returns false.
            if (chosenEntries.isEmpty()) {
                if (hasSelectedChildren(key)) {
                    CartSelection synthetic = new CartSelection(key);
                    chosenEntries.add(new ModifierListItem(synthetic));
                } else {
                    return false;
                }
            }
            // Binds the history marker name to HISTORY_KEY so lookups by that name resolve to the
            // history block.
            mapNameToKey(ModifierAdapter.HISTORY_ITEM_KEY, HISTORY_KEY);
            getEntries(HISTORY_KEY).addAll(chosenEntries);
            List<ModifierListItem> allChildren = getLinkedEntries(key);
            ModifierViewGroupKey deepKey;
            // Appends to existing links instead of replacing them, so a block reached more than
            // once keeps its earlier summary rows.
            if (allChildren != null) {
                allChildren.addAll(chosenEntries);
            } else {
                putLinks(key, chosenEntries);
            }
            for (ModifierViewGroupKey childKey : resolvedKeys) {
                deepKey = childKey;
                if (!applySelections(item, deepKey)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds up selectedCount over selected related and common entries and tests the total against
     * the group limits. An optional group passes with zero picks or at least minimumCount; a group
     * without a maximum (null or 0) needs only minimumCount; otherwise the total must lie between
     * minimumCount and maximumCount inclusive. For min 1 and max 3 on a required group, 2 passes
     * and 4 fails. A null maximum is never unboxed, since reaching the last test with it means the
     * total is below minimum and the && stops first.
     */
    private boolean checkCountRange(List<ModifierListItem> entries, boolean minimumNotRequired,
                                   int minimumCount, Integer maximumCount) {
        boolean requirementMet = false;
        int selectedCount = 0;
        for (ModifierListItem entry : entries) {
            if (entry.relatedModifier != null && entry.isSelected()) {
                selectedCount += entry.relatedModifier.selectedCount;
            }
            if (entry.commonModifierOption != null && entry.isSelected()) {
                selectedCount += entry.commonModifier.selectedCount;
            }
        }
        if (((minimumNotRequired && selectedCount == 0) || maximumCount == null
                || maximumCount == 0) && selectedCount >= minimumCount) {
            return true;
        }
        if (minimumNotRequired && (selectedCount >= minimumCount || selectedCount == 0)) {
            return true;
        }
        if (selectedCount >= minimumCount && selectedCount <= maximumCount) {
            requirementMet = true;
        }
        return requirementMet;
    }

    /**
     * Stores the block and updates both index maps; viewNumber must be non-null because it is
     * compared and added to a TreeSet.
     */
    private void registerKey(ModifierViewGroupKey key, List<ModifierListItem> entries) {
        this.entriesByKey.put(key, entries);
        // Keeps the smallest view number, so registering (name, 3) after (name, 1) leaves 1 as the
        // first index.
        Integer existingIndex = this.firstIndexByName.get(key.groupKey);
        if (existingIndex == null || key.viewNumber < existingIndex) {
            this.firstIndexByName.put(key.groupKey, key.viewNumber);
        }
        TreeSet<Integer> indexSet = new TreeSet<>();
        indexSet.add(key.viewNumber);
        if (this.indexesByName.get(key.groupKey) == null) {
            this.indexesByName.put(key.groupKey, indexSet);
        } else {
            this.indexesByName.get(key.groupKey).addAll(indexSet);
        }
    }

    /**
     * Builds the CartItems of each common group, prefilled with quantities from the source order's
     * common modifiers, and hands each group's list to callback in turn. A null source or one
     * without common modifiers leaves the options' counts as they are.
     */
    public static void buildModifierGroups(List<ModifierGroup> groups,
                                          OrderItem source,
                                          Callback<List<CartItem>> callback) {
        for (ModifierGroup group : groups) {
            Map<String, Integer> existingSelections = new HashMap<>();
            if (source != null && !CollectionUtils.isEmpty(source.commonModifiers)) {
                for (com.mirotra.customer.core.order.network.dto.Modifier modifier : source.commonModifiers) {
                    existingSelections.put(modifier.modifierId, modifier.quantity);
                }
            }
            List<CartItem> rebuilt = buildItemsForGroup(group, existingSelections);
            if (callback != null) {
                callback.invoke(rebuilt);
            }
        }
    }

    private void registerAll(Map<ModifierViewGroupKey, List<ModifierListItem>> groupedEntries) {
        for (Map.Entry<ModifierViewGroupKey, List<ModifierListItem>> entry : groupedEntries.entrySet()) {
            registerKey(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Splits related items by view group, builds each group's CartItems with quantities from the
     * source order's related modifiers, and invokes callback once per group. Groups come out in
     * HashMap order rather than the order the items were given, while items keep their order
     * inside a group.
     */
    public static void buildItemGroups(List<MenuItem3> items,
                                      OrderItem source,
                                      Callback<List<CartItem>> callback) {
        Map<Integer, List<MenuItem3>> grouped = new HashMap<>();
        for (MenuItem3 item : items) {
            Integer groupId = item.viewGroup;
            if (grouped.get(groupId) != null) {
                Objects.requireNonNull(grouped.get(groupId)).add(item);
            } else {
                List<MenuItem3> segment = new ArrayList<>();
                segment.add(item);
                grouped.put(groupId, segment);
            }
        }
        for (Map.Entry<Integer, List<MenuItem3>> entry : grouped.entrySet()) {
            Map<String, Integer> existingSelections = new HashMap<>();
            if (source != null && !CollectionUtils.isEmpty(source.relatedModifiers)) {
                for (com.mirotra.customer.core.order.network.dto.Modifier modifier : source.relatedModifiers) {
                    existingSelections.put(modifier.modifierId, modifier.quantity);
                }
            }
            List<CartItem> listForGroup = buildItems(entry.getValue(), existingSelections);
            if (callback != null) {
                callback.invoke(listForGroup);
            }
        }
    }

    /**
     * Gathers summary rows for startKey and each later view number of its name, placing after each
     * row the rows of the child block named by that row's group name, so nested choices follow
     * their parent. The first row of each block is flagged as first and the rest cleared, which
     * findSelectedEntry relies on. A row whose name has no block yields a null key and adds
     * nothing.
     */
    private List<ModifierListItem> collectChildEntries(ModifierViewGroupKey startKey) {
        List<ModifierListItem> collected = new ArrayList<>();
        ModifierViewGroupKey activeKey = startKey;
        while (activeKey != null) {
            List<ModifierListItem> linked = getLinkedEntries(activeKey);
            if (linked != null) {
                boolean primary = true;
                for (ModifierListItem link : linked) {
                    link.orderItemModifier.first = primary;
                    primary = false;
                    collected.add(link);
                    collected.addAll(collectChildEntries(latestKeyByName(
                            link.orderItemModifier.groupName)));
                }
            }
            activeKey = nextKey(activeKey);
        }
        return collected;
    }

    /**
     * Descends through linked rows: for each row it jumps to the highest view number of the row's
     * group name and recurses, and the last row that leads anywhere decides the result. With no
     * links parentKey itself is returned. previousKey uses this to place new rows after all nested
     * rows of the previous block.
     */
    private ModifierViewGroupKey findLastChildKey(ModifierViewGroupKey parentKey) {
        ModifierViewGroupKey candidate = parentKey;
        List<ModifierListItem> siblings = getLinkedEntries(candidate);
        if (siblings != null) {
            for (ModifierListItem sibling : siblings) {
                ModifierViewGroupKey descendant = lastIndexedKey(sibling.orderItemModifier.groupName);
                if (descendant != null) {
                    candidate = findLastChildKey(descendant);
                }
            }
        }
        return candidate;
    }

    /**
     * Returns the linked summary row flagged first, or null when none is; the key must have links
     * because the list is iterated directly.
     */
    private ModifierListItem findSelectedEntry(ModifierViewGroupKey key) {
        List<ModifierListItem> linked = getLinkedEntries(key);
        for (ModifierListItem item : linked) {
            if (item.orderItemModifier != null && item.orderItemModifier.first) {
                return item;
            }
        }
        return null;
    }

    public void unlinkKey(ModifierViewGroupKey key) {
        this.linksByKey.remove(key);
    }

    /**
     * Removes the block's own rows from a copy of the display list, clears their selection and the
     * block's counter, and unmarks the block as visited even when it has no rows.
     */
    public List<ModifierListItem> detachKeyEntries(ModifierViewGroupKey key,
                                                 List<ModifierListItem> entries) {
        List<ModifierListItem> updated = new ArrayList<>(entries);
        List<ModifierListItem> keyEntries = getEntries(key);
        if (keyEntries != null && !keyEntries.isEmpty()) {
            updated.removeAll(keyEntries);
            resetKey(key);
        }
        unmarkVisited(key);
        return updated;
    }

    public void setCurrentKey(ModifierViewGroupKey key) {
        this.currentKey = key;
    }

    /**
     * Opens the next common group from orderedKeys: its current selections are rendered as summary
     * rows, then selectKey expands its options for editing. Past the end it only increments
     * nextIndex, so no group is opened.
     */
    public List<ModifierListItem> advanceIndex(List<ModifierListItem> entries) {
        List<ModifierListItem> updated = new ArrayList<>(entries);
        if (this.nextIndex >= getOrderedKeys().size()) {
            this.nextIndex++;
            return updated;
        }
        List<ModifierViewGroupKey> ordered = getOrderedKeys();
        int index = this.nextIndex;
        this.nextIndex = index + 1;
        ModifierViewGroupKey nextKey = ordered.get(index);
        List<ModifierListItem> afterExpand = expandKey(nextKey, updated);
        return selectKey(nextKey, null, afterExpand);
    }

    /**
     * Serializes the current choices as an OrderItem with Gson: related modifiers including nested
     * children, and top-level common modifiers.
     */
    public String toJson3(List<CartItem> items) {
        OrderItem payload = new OrderItem();
        payload.relatedModifiers =
                collectSelectedModifiers(items, true);
        payload.commonModifiers =
                collectSelectedModifiers(items, false);
        return JsonUtils.getGson().toJson(payload);
    }

    /**
     * Rebuilds the display list from existing choices: root summary rows with their nested rows go
     * in at position 1, so entries needs at least one row, then each common group is rendered in
     * order. nextIndex is set past the end so advanceIndex opens no further group.
     */
    public List<ModifierListItem> insertRootEntries(List<ModifierListItem> entries) {
        List<ModifierListItem> updated = new ArrayList<>(entries);
        List<ModifierListItem> rootLinks = collectChildEntries(latestKeyByName(ROOT_KEY_NAME));
        updated.addAll(1, rootLinks);
        for (ModifierViewGroupKey key : getOrderedKeys()) {
            updated = expandKey(key, updated);
        }
        this.nextIndex = getOrderedKeys().size() + 1;
        return updated;
    }

    /**
     * Finds the first block still to open, depth-first from startKey. For each selected entry it
     * checks the child block named by its modifiersId: a null or unregistered child is skipped, an
     * unvisited one is returned, and a visited one is searched recursively before the next view
     * number after that result is tried. Then the probe itself is returned if unvisited, else the
     * search moves to the next view number of the same name. When all are visited it returns the
     * last probe, so callers test isVisited on the result.
     */
    public ModifierViewGroupKey findFirstPendingKey(ModifierViewGroupKey startKey) {
        ModifierViewGroupKey probe = startKey;
        while (true) {
            List<ModifierListItem> entries = getEntries(probe);
            if (entries != null) {
                for (ModifierListItem entry : entries) {
                    if (entry.isSelected()) {
                        ModifierViewGroupKey related = latestKeyByName(entry.modifiersId);
                        if (!hasKey(related)) {
                            continue;
                        } else if (!isVisited(related)) {
                            return related;
                        } else {
                            ModifierViewGroupKey deeper = findFirstPendingKey(related);
                            if (!isVisited(deeper)) {
                                return deeper;
                            }
                            ModifierViewGroupKey sibling = nextKey(deeper);
                            if (sibling != null) {
                                if (!isVisited(sibling)) {
                                    return sibling;
                                }
                                ModifierViewGroupKey siblingDeeper = findFirstPendingKey(sibling);
                                if (!isVisited(siblingDeeper)) {
                                    return siblingDeeper;
                                }
                            }
                        }
                    }
                }
            }
            if (!isVisited(probe)) {
                return probe;
            }
            if (nextKey(probe) != null) {
                probe = nextKey(probe);
            } else {
                return probe;
            }
        }
    }

    /**
     * Inserts the block's rows just before the last display row, which must exist and stays last,
     * then marks the block visited and current. An unregistered key leaves the list unchanged.
     */
    public List<ModifierListItem> insertKeyEntries(ModifierViewGroupKey key, List<ModifierListItem> entries) {
        List<ModifierListItem> updated = new ArrayList<>(entries);
        List<ModifierListItem> keyEntries = getEntries(key);
        if (keyEntries != null) {
            updated.addAll(updated.size() - 1, keyEntries);
            markVisited(key);
            setCurrentKey(key);
        }
        return updated;
    }

    /**
     * Steps to the next registered view number of the same name, skipping gaps: with indexes {1,
     * 3, 4}, (name, 1) gives (name, 3) and (name, 4) gives null. The name must be registered,
     * since its index set is read without a null check.
     */
    public ModifierViewGroupKey nextKey(ModifierViewGroupKey key) {
        Integer higher = this.indexesByName.get(key.groupKey).higher(key.viewNumber);
        if (higher != null) {
            return new ModifierViewGroupKey(key.groupKey, higher);
        }
        return null;
    }

    /**
     * Same as insertKeyEntries for the block at the smallest view number of groupName.
     */
    public List<ModifierListItem> insertNamedEntries(String groupName, List<ModifierListItem> entries) {
        List<ModifierListItem> updated = new ArrayList<>(entries);
        List<ModifierListItem> namedEntries = getEntriesByName(groupName);
        if (namedEntries != null) {
            updated.addAll(updated.size() - 1, namedEntries);
            markVisited(latestKeyByName(groupName));
            setCurrentKey(latestKeyByName(groupName));
        }
        return updated;
    }

    /**
     * Resolves a key through keyByName by its name only; for an option or item id this is the
     * block that contains it, and an unbound name gives null.
     */
    public ModifierViewGroupKey canonicalKey(ModifierViewGroupKey key) {
        return this.keyByName.get(key.groupKey);
    }

    /**
     * Adds amount to the counter of the canonical block, creating it with amount on first use, so
     * all keys resolving to one block share a count.
     */
    public void addUsage(ModifierViewGroupKey key, Integer amount) {
        ModifierViewGroupKey target = canonicalKey(key);
        if (this.usageCounts.get(target) == null) {
            this.usageCounts.put(target, amount);
        } else {
            int updated = this.usageCounts.get(target) + amount;
            this.usageCounts.put(target, updated);
        }
    }

    public ModifierViewGroupKey keyByName(String name) {
        return this.keyByName.get(name);
    }

    /**
     * Returns the live values view, so later changes to the blocks show through it.
     */
    public Collection<List<ModifierListItem>> allEntryLists() {
        return this.entriesByKey.values();
    }

    /**
     * History size plus one, or 1 for an empty history; used as the display position for new
     * summary rows when pendingIndex is unset.
     */
    public int nextEntryIndex() {
        List<ModifierListItem> history = getEntries(HISTORY_KEY);
        return (history == null || history.isEmpty()) ? 1 : history.size() + 1;
    }

    /**
     * An unregistered key gives a null list and therefore false.
     */
    public boolean isSatisfiedForKey(ModifierViewGroupKey key) {
        return isSatisfiedList(getEntries(key));
    }

    /**
     * For a higher view number of a name this returns the deepest descendant of the view number
     * just below it, so rows go after that block's nested rows; for the lowest one it returns the
     * block bound to the name, which for a child block named by an item id is the block holding
     * that item.
     */
    public ModifierViewGroupKey previousKey(ModifierViewGroupKey key) {
        ModifierViewGroupKey lastForName = latestKeyByName(key.groupKey);
        return !lastForName.equals(key) ? findLastChildKey(lowerKey(key))
                : canonicalKey(key);
    }

    /**
     * Limits come from the first entry carrying a related modifier or a common option; label rows
     * before it are skipped. With neither present the list counts as satisfied when any entry is
     * selected, and a null list never is.
     */
    public boolean isSatisfiedList(List<ModifierListItem> entries) {
        if (entries != null) {
            for (ModifierListItem entry : entries) {
                if (entry.relatedModifier != null) {
                    return checkCountRange(entries,
                            entry.relatedModifier.isMinimumNotRequired(),
                            entry.relatedModifier.getGroupMinQuantity(),
                            entry.relatedModifier.getGroupMaxQuantity());
                }
                if (entry.commonModifierOption != null) {
                    return checkCountRange(entries,
                            entry.commonModifierOption.isMinimumNotRequired(),
                            entry.commonModifierOption.getGroupMinQuantity(),
                            entry.commonModifierOption.getGroupMaxQuantity());
                }
            }
            for (ModifierListItem entry : entries) {
                if (entry.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of nextKey: the next lower registered view number of the name, or null at the lowest.
     */
    public ModifierViewGroupKey lowerKey(ModifierViewGroupKey key) {
        Integer lower = this.indexesByName.get(key.groupKey).lower(key.viewNumber);
        if (lower != null) {
            return new ModifierViewGroupKey(key.groupKey, lower);
        }
        return null;
    }

    public List<ModifierListItem> getLinkedEntries(ModifierViewGroupKey key) {
        return this.linksByKey.get(key);
    }

    /**
     * Child block keys of selected entries that name a modifiersId; an id without a block adds
     * null to the list.
     */
    public List<ModifierViewGroupKey> relatedKeys(ModifierViewGroupKey key) {
        List<ModifierListItem> entries = getEntries(key);
        List<ModifierViewGroupKey> keys = new ArrayList<>();
        if (entries != null) {
            for (ModifierListItem entry : entries) {
                if (entry.isSelected() && entry.modifiersId != null) {
                    keys.add(latestKeyByName(entry.modifiersId));
                }
            }
        }
        return keys;
    }

    /**
     * Related lines come from visited blocks that are not common groups, in the HashSet's
     * iteration order; common lines follow in orderedKeys order, one per option with a positive
     * count.
     */
    public List<String> buildSummaryLines() {
        List<String> lines = new ArrayList<>();
        for (ModifierViewGroupKey key : getVisitedKeys()) {
            if (isOrdered(key)) {
                continue;
            }
            List<ModifierListItem> entries = getEntries(key);
            if (entries != null) {
                for (ModifierListItem item : entries) {
                    if (item.isSelected() && item.relatedModifier != null) {
                        lines.add(formatModifierLine(item.relatedModifier.name,
                                item.relatedModifier.selectedCount,
                                item.relatedModifier.price));
                    }
                }
            }
        }
        for (ModifierViewGroupKey key : getOrderedKeys()) {
            for (ModifierListItem item : getEntries(key)) {
                if (item.type == ModifierAdapter.ModifierItemType.ITEM_COMMON_MODIFIER_PLURAL
                        || item.type == ModifierAdapter.ModifierItemType.ITEM_COMMON_MODIFIER) {
                    int count = item.commonModifier.selectedCount;
                    if (count > 0) {
                        lines.add(formatModifierLine(item.commonModifier.name,
                                count,
                                item.commonModifier.price));
                    }
                }
            }
        }
        return lines;
    }

    /**
     * Picks the hint for a common group's limits. With min and max both above zero, equal values
     * use modifier_choose_unlimited with min and others modifier_choose_from_to with both. With
     * min of zero or more and no maximum (null or 0), min 0 gives an empty label and a larger min
     * uses modifier_choose_from. Any other set maximum uses modifier_choose_to, such as min 0 with
     * max 3; only a negative min with a null maximum reaches modifier_choose_one. The minimum is
     * unboxed, so it must be non-null.
     */
    public ModifierListItem buildGroupLabel(ModifierGroup group) {
        if (group.getGroupMinQuantity() > 0 && group.getGroupMaxQuantity() != null
                && group.getGroupMaxQuantity() > 0) {
            if (group.getGroupMinQuantity().equals(group.getGroupMaxQuantity())) {
                return new ModifierListItem(String.format(Locale.US,
                        ThemeAttributes.getStringOrDefault(R.string.modifier_choose_unlimited),
                        group.getGroupMinQuantity()));
            }
            return new ModifierListItem(String.format(Locale.US,
                    ThemeAttributes.getStringOrDefault(R.string.modifier_choose_from_to),
                    group.getGroupMinQuantity(),
                    group.getGroupMaxQuantity()));
        }
        if (group.getGroupMinQuantity() >= 0
                && (group.getGroupMaxQuantity() == null || group.getGroupMaxQuantity() == 0)) {
            if (group.getGroupMinQuantity() == 0) {
                return new ModifierListItem("");
            }
            return new ModifierListItem(String.format(Locale.US,
                    ThemeAttributes.getStringOrDefault(R.string.modifier_choose_from),
                    group.getGroupMinQuantity()));
        }
        if (group.getGroupMaxQuantity() != null) {
            return new ModifierListItem(String.format(Locale.US,
                    ThemeAttributes.getStringOrDefault(R.string.modifier_choose_to),
                    group.getGroupMaxQuantity()));
        }
        return new ModifierListItem(ThemeAttributes.getStringOrDefault(R.string.modifier_choose_one));
    }

    /**
     * Gives the same label as buildGroupLabel for the same min and max, testing the cases in a
     * different order; buildItemEntries passes the first item of each run.
     */
    public ModifierListItem buildItemLabel(MenuItem3 item) {
        ModifierListItem label;
        if (item.getGroupMinQuantity() > 0 && item.getGroupMaxQuantity() != null && item.getGroupMaxQuantity() > 0) {
            if (item.getGroupMinQuantity().equals(item.getGroupMaxQuantity())) {
                label = new ModifierListItem(String.format(Locale.US,
                        ThemeAttributes.getStringOrDefault(R.string.modifier_choose_unlimited),
                        item.getGroupMinQuantity()));
            } else {
                label = new ModifierListItem(String.format(Locale.US,
                        ThemeAttributes.getStringOrDefault(R.string.modifier_choose_from_to),
                        item.getGroupMinQuantity(),
                        item.getGroupMaxQuantity()));
            }
        } else {
            if (item.getGroupMinQuantity() < 0 || item.getGroupMaxQuantity() != null && item.getGroupMaxQuantity() != 0) {
                if (item.getGroupMaxQuantity() != null) {
                    return new ModifierListItem(String.format(Locale.US,
                            ThemeAttributes.getStringOrDefault(R.string.modifier_choose_to),
                            item.getGroupMaxQuantity()));
                }
                return new ModifierListItem(ThemeAttributes.getStringOrDefault(R.string.modifier_choose_one));
            }
            if (item.getGroupMinQuantity() == 0) {
                label = new ModifierListItem("");
            } else {
                label = new ModifierListItem(String.format(Locale.US,
                        ThemeAttributes.getStringOrDefault(R.string.modifier_choose_from),
                        item.getGroupMinQuantity()));
            }
        }
        return label;
    }

    /**
     * Builds one block per common group at view number 0: a label row with the group name, then a
     * row per option with its discounted price worked out as a common modifier. Each option id is
     * bound to its group's key, and non-empty groups join orderedKeys in list order; empty groups
     * are logged and left out.
     */
    public Map<ModifierViewGroupKey, List<ModifierListItem>> buildModifierEntries(List<ModifierGroup> groups) {
        Map<ModifierViewGroupKey, List<ModifierListItem>> result = new HashMap<>();
        for (ModifierGroup group : groups) {
            List<ModifierListItem> items = new LinkedList<>();
            items.add(new ModifierListItem(group.name));
            for (Modifier option : group.children) {
                option.discountedPrice = applyPercentDiscounts(option.price, false, this.discountRules);
                // An option row is plural when the group does not cap picks at exactly one and the
                // option's own cap is absent, zero or above one; group max 3 with option max 2 is
                // plural, while group max 1 never is.
                ModifierListItem option2 = new ModifierListItem(option,
                        group,
                        (group.groupMaxQuantity == null
                                || group.groupMaxQuantity != 1)
                                && (option.maxQuantity == null || option.maxQuantity > 1 || option.maxQuantity == 0));
                items.add(option2);
                mapNameToKey(new ModifierViewGroupKey(option.id, 0),
                        new ModifierViewGroupKey(group.modifierGroupId, 0));
            }
            if (!group.children.isEmpty()) {
                result.put(new ModifierViewGroupKey(group.modifierGroupId, 0), items);
                addOrderedKey(new ModifierViewGroupKey(group.modifierGroupId, 0));
            } else {
                AppLogger.error("EmptyGroup found");
            }
        }
        return result;
    }

    /**
     * Builds related blocks from items sharing one name key, starting a new view number each time
     * an item's view group changes. A null viewNumber on the passed key is filled from the first
     * item, so the caller's key object changes. Items with children get their own blocks named by
     * the item id, built recursively, and those results replace any equal keys already in the map.
     */
    public Map<ModifierViewGroupKey, List<ModifierListItem>> buildItemEntries(List<MenuItem3> items,
                                                                           ModifierViewGroupKey key) {
        List<ModifierListItem> pending = new LinkedList<>();
        Map<ModifierViewGroupKey, List<ModifierListItem>> result = new HashMap<>();
        if (items != null && !items.isEmpty()) {
            ModifierViewGroupKey currentKey = key;
            ModifierListItem label = buildItemLabel(items.get(0));
            if (!TextUtils.isEmpty(label.sectionLabel)) {
                pending.add(label);
            }

            for (MenuItem3 item : items) {
                item.discountedPrice = applyPercentDiscounts(item.price, true, discountRules);
                if (currentKey.viewNumber == null) {
                    currentKey.viewNumber = item.viewGroup;
                } else if (!currentKey.viewNumber.equals(item.viewGroup)) {
                    mergeEntries(currentKey, pending, result);
                    currentKey = new ModifierViewGroupKey(currentKey.groupKey, item.viewGroup);
                    pending = new LinkedList<>();
                    if (!result.containsKey(currentKey)) {
                        ModifierListItem sectionHeading = buildItemLabel(item);
                        if (!TextUtils.isEmpty(sectionHeading.sectionLabel)) {
                            pending.add(sectionHeading);
                        }
                    }
                    currentKey.viewNumber = item.viewGroup;
                }
                // Rows are plural unless the group or the item caps picks at one.
                ModifierListItem modifierItem = new ModifierListItem(item,
                        !((item.groupMaxQuantity != null && item.groupMaxQuantity == 1)
                                || (item.maxQuantity != null && item.maxQuantity == 1)));
                pending.add(modifierItem);
                // Binds the item id to this block, which canonicalKey and previousKey later use to
                // reach the block holding a child block's parent.
                mapNameToKey(new ModifierViewGroupKey(item.id, currentKey.viewNumber), currentKey);
            }
            mergeEntries(currentKey, pending, result);
            for (MenuItem3 item : items) {
                if (item.children != null && !item.children.isEmpty()) {
                    result.putAll(
                            buildItemEntries(item.children,
                                    new ModifierViewGroupKey(item.id, null)));
                }
            }
        }
        return result;
    }

    /**
     * Removes the block's rows from a copy of the list and also clears every pre-callback; the key
     * must be registered, since its row list is passed to removeAll.
     */
    public List<ModifierListItem> removeKeyFromEntries(ModifierViewGroupKey key, List<ModifierListItem> entries) {
        clearPreCallbacks();
        List<ModifierListItem> working = new ArrayList<>(entries);
        List<ModifierListItem> blockToRemove = getEntries(key);
        working.removeAll(blockToRemove);
        return working;
    }

    /**
     * Renders a common group as summary rows: a header built from the block's first label row,
     * then one row per option with a positive count. The header's last argument,
     * selections.isEmpty(), is evaluated before the header is inserted at index 0. Rows go in at
     * pendingIndex, or at nextEntryIndex when unset, are appended to history and replace the
     * block's links; an empty or unregistered block leaves the list unchanged.
     */
    public List<ModifierListItem> expandKey(ModifierViewGroupKey key, List<ModifierListItem> entries) {
        int insertIndex;
        List<ModifierListItem> updated = new ArrayList<>(entries);
        List<CartSelection> selections = new ArrayList<>();
        List<ModifierListItem> blockEntries = getEntries(key);
        if (blockEntries != null && !blockEntries.isEmpty()) {
            for (ModifierListItem entry : blockEntries) {
                Modifier modifier = entry.commonModifier;
                if (modifier != null && modifier.selectedCount > 0) {
                    selections.add(new CartSelection(modifier, key, false));
                }
            }
            selections.add(0, new CartSelection(key, blockEntries.get(0).sectionLabel, selections.isEmpty()));
            insertIndex = this.pendingIndex;
            if (insertIndex < 0) {
                insertIndex = nextEntryIndex();
            }
            // pendingIndex is consumed here, so a position left by selectKey is used only once.
            this.pendingIndex = -1;
            List<ModifierListItem> rendered = new ArrayList<>();
            for (CartSelection selection : selections) {
                ModifierListItem modifierListItem = new ModifierListItem(selection);
                rendered.add(modifierListItem);
                mapNameToKey(ModifierAdapter.HISTORY_ITEM_KEY, HISTORY_KEY);
            }
            updated.addAll(insertIndex, rendered);
            getEntries(HISTORY_KEY).addAll(rendered);
            putLinks(key, rendered);
        }
        return updated;
    }

    /**
     * Finished when every block is satisfied, or when no visited block is unsatisfied and either
     * every non-history block was visited or the pending search from the root ends on a root-named
     * key. Without a root key the last test is skipped.
     */
    public boolean isFinished() {
        if (isComplete()) {
            return true;
        }
        Iterator<ModifierViewGroupKey> it = this.visitedKeys.iterator();
        while (it.hasNext()) {
            ModifierViewGroupKey key = it.next();
            if (!isSatisfiedForKey(key)) {
                return false;
            }
        }
        ModifierViewGroupKey rootKey = latestKeyByName(ROOT_KEY_NAME);
        int dataSize = entriesByKey.containsKey(HISTORY_KEY)
                ? this.entriesByKey.size() - 1
                : this.entriesByKey.size();
        return this.visitedKeys.size() == dataSize
                || (rootKey != null
                && findFirstPendingKey(rootKey).groupKey.equals(ROOT_KEY_NAME));
    }

    public void addOrderedKey(ModifierViewGroupKey key) {
        this.orderedKeys.add(key);
    }

    /**
     * Linear search of orderedKeys.
     */
    public Boolean isOrdered(ModifierViewGroupKey key) {
        return this.orderedKeys.contains(key);
    }

    /**
     * Renders the block's selected related modifiers as summary rows, flagging the first. With
     * previousKey set they go right after the last linked row of that block, which must have
     * links, so siblings and children stay after their predecessors; otherwise at pendingIndex or
     * nextEntryIndex, and pendingIndex is reset either way. A block with no selection gets one
     * placeholder row from insertNewEntry instead.
     */
    public List<ModifierListItem> insertChildEntries(ModifierViewGroupKey key,
                                               List<ModifierListItem> entries) {
        List<ModifierListItem> working = new ArrayList<>(entries);
        List<CartSelection> selections = new ArrayList<>();
        List<ModifierListItem> sourceEntries = getEntries(key);
        boolean firstRelated = true;

        for (ModifierListItem item : sourceEntries) {
            if (item.relatedModifier != null && item.relatedModifier.selected) {
                selections.add(new CartSelection(item.relatedModifier, key, firstRelated));
                firstRelated = false;
            }
        }

        if (!selections.isEmpty()) {
            ModifierViewGroupKey prev = previousKey(key);
            int insertIndex;
            if (prev != null) {
                int previousPos = working.indexOf(getLinkedEntries(prev).get(getLinkedEntries(prev).size() - 1)) + 1;
                insertIndex = previousPos;
                AppLogger.debug("used previous key");
            } else if (this.pendingIndex < 0) {
                insertIndex = nextEntryIndex();
            } else {
                insertIndex = this.pendingIndex;
            }
            this.pendingIndex = -1;
            List<ModifierListItem> rendered = new ArrayList<>();
            for (CartSelection selection : selections) {
                ModifierListItem modifierListItem = new ModifierListItem(selection);
                rendered.add(modifierListItem);
                mapNameToKey(ModifierAdapter.HISTORY_ITEM_KEY, HISTORY_KEY);
            }
            working.addAll(insertIndex, rendered);
            getEntries(HISTORY_KEY).addAll(rendered);
            putLinks(key, rendered);
            return working;
        }

        return insertNewEntry(key, working);
    }

    /**
     * True when the block can take more than one pick: a plural common option, or a related
     * modifier whose group maximum is null, 0 or above one. processSelection clears a block before
     * a new pick only when this is false.
     */
    public boolean hasPendingChoice(ModifierViewGroupKey key) {
        for (ModifierListItem item : getEntries(key)) {
            if (item.type == ModifierAdapter.ModifierItemType.ITEM_COMMON_MODIFIER_PLURAL
                    || (item.relatedModifier != null && (item.relatedModifier.getGroupMaxQuantity() == null
                    || (item.relatedModifier.getGroupMaxQuantity() == 0
                    || item.relatedModifier.getGroupMaxQuantity() > 1)))) {
                return true;
            }
        }
        return false;
    }

    public void markVisited(ModifierViewGroupKey key) {
        this.visitedKeys.add(key);
    }

    public boolean hasLinks(ModifierViewGroupKey key) {
        return this.linksByKey.containsKey(key);
    }

    /**
     * Counts one more use of the canonical block, starting at 1.
     */
    public void incrementUsage(ModifierViewGroupKey key) {
        ModifierViewGroupKey target = canonicalKey(key);
        if (this.usageCounts.get(target) == null) {
            this.usageCounts.put(target, 1);
        } else {
            int updated = this.usageCounts.get(target) + 1;
            this.usageCounts.put(target, updated);
        }
    }

    /**
     * True as soon as any row is an optional related modifier or carries a common modifier;
     * applySelections and processSelection read it to let a block stay without a pick.
     */
    public boolean hasSelectedChildren(ModifierViewGroupKey key) {
        for (ModifierListItem item : getEntries(key)) {
            if (item.relatedModifier != null && item.relatedModifier.isMinimumNotRequired()) {
                return true;
            }
            if (item.commonModifier != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts one placeholder summary row for the block at pendingIndex or nextEntryIndex, records
     * it in history and links it under the key held in its selection.
     */
    public List<ModifierListItem> insertNewEntry(ModifierViewGroupKey key, List<ModifierListItem> entries) {
        List<ModifierListItem> working = new ArrayList<>(entries);
        ModifierListItem entry = new ModifierListItem(new CartSelection(key));
        List<ModifierListItem> created = new ArrayList<>();
        created.add(entry);
        int insertAt = this.pendingIndex < 0 ? nextEntryIndex() : this.pendingIndex;
        this.pendingIndex = -1;
        working.add(insertAt, entry);
        getEntries(HISTORY_KEY).add(entry);
        putLinks(entry.orderItemModifier.key, created);
        mapNameToKey(ModifierAdapter.HISTORY_ITEM_KEY, HISTORY_KEY);
        return working;
    }

    /**
     * Same test as hasSelectedChildren on the block at the smallest view number of name; the name
     * must be registered.
     */
    public boolean hasSelectedByName(String name) {
        for (ModifierListItem item : getEntriesByName(name)) {
            if (item.relatedModifier != null && item.relatedModifier.isMinimumNotRequired()) {
                return true;
            }
            if (item.commonModifier != null) {
                return true;
            }
        }
        return false;
    }

    public void addPostCallback(Action0 callback) {
        this.postCallbacks.add(callback);
    }

    /**
     * True when every visited block is a common group, satisfies its limits, or already has
     * summary rows.
     */
    public boolean allSelectionsMade() {
        for (ModifierViewGroupKey key : getVisitedKeys()) {
            if (isOrdered(key) || isSatisfiedForKey(key)
                    || getLinkedEntries(key) != null && !getLinkedEntries(key).isEmpty()) {
                continue;
            }
            return false;
        }
        return true;
    }

    public void addPreCallback(Action0 callback) {
        this.preCallbacks.add(callback);
    }

    public Boolean isVisited(ModifierViewGroupKey key) {
        return this.visitedKeys.contains(key);
    }

    /**
     * Restores related choices first; only when that succeeds are the saved common modifiers
     * applied, each by marking its group visited and setting the matching option's selection and
     * count. A saved modifier with no matching row changes only the visited mark.
     */
    public boolean applySelectionsAndCounts(OrderItem payload,
                                           ModifierViewGroupKey startKey) {
        boolean success = applySelections(payload, startKey);
        if (success && payload.commonModifiers != null) {
            for (com.mirotra.customer.core.order.network.dto.Modifier common : payload.commonModifiers) {
                ModifierViewGroupKey groupKey = keyByName(common.modifierId);
                markVisited(groupKey);
                ModifierListItem matching = null;
                for (ModifierListItem entry : getEntries(groupKey)) {
                    if (entry.commonModifier != null && common.modifierId.equalsIgnoreCase(
                            entry.commonModifier.id)) {
                        matching = entry;
                        break;
                    }
                }
                if (matching != null) {
                    matching.setSelected(true);
                    matching.commonModifier.selectedCount = common.quantity;
                }
            }
        }
        return success;
    }

    /**
     * Runs post callbacks in the order they were added.
     */
    public void runPostCallbacks() {
        for (Action0 action : this.postCallbacks) {
            action.call();
        }
    }

    /**
     * Reopens a block for editing. History rows are deselected, and the block open so far is
     * removed from the list, after being reset and unmarked when it has no summary rows. The
     * chosen block's rows are inserted and it becomes current. pendingIndex is set to its first
     * linked row, which is reselected, or to trigger's position, so the next summary rows land
     * where the edited row was; a null trigger gives -1.
     */
    public List<ModifierListItem> selectKey(ModifierViewGroupKey key,
                                           ModifierListItem trigger,
                                           List<ModifierListItem> entries) {
        List<ModifierListItem> updated = new ArrayList<>(entries);
        this.inRecalculation = true;
        resetKey(HISTORY_KEY);
        ModifierViewGroupKey previousKey = getCurrentKey();
        if (previousKey != null) {
            if (!hasLinks(previousKey)) {
                resetKey(previousKey);
                unmarkVisited(previousKey);
            }
            updated = removeKeyFromEntries(previousKey, updated);
        }
        // Unmarking first means the block ends up visited only when insertKeyEntries finds rows
        // for it.
        unmarkVisited(key);
        List<ModifierListItem> afterInsert = insertKeyEntries(key, updated);
        ModifierListItem selectedItem = findSelectedEntry(key);
        if (selectedItem != null) {
            selectedItem.setSelected(true);
            this.pendingIndex = afterInsert.indexOf(selectedItem);
            return afterInsert;
        }
        this.pendingIndex = afterInsert.indexOf(trigger);
        return afterInsert;
    }

    /**
     * Allows another pick when the block has no counter, the limit is null or 0, or the count is
     * below the limit; with limit 2 a count of 2 refuses.
     */
    public boolean canUseKey(ModifierViewGroupKey key, Integer limit) {
        ModifierViewGroupKey target = canonicalKey(key);
        return this.usageCounts.get(target) == null || limit == null || limit == 0
                || this.usageCounts.get(target) < limit;
    }

    /**
     * Handles a pick in block key and returns the new display list. It first drops the block's
     * summary rows and stale child blocks through resolveRelated, then looks for the first
     * unopened block from the root. If one exists, the current block is collapsed into summary
     * rows, that block is announced through nextKeyCallback and expanded, and
     * pendingRequiredCallback gets whether it may stay empty. Otherwise the current block is
     * collapsed and, once all visited blocks are settled, the next common group is announced and
     * opened with advanceIndex.
     */
    public List<ModifierListItem> processSelection(ModifierListItem trigger,
                                                 ModifierViewGroupKey key,
                                                 List<ModifierListItem> entries,
                                                 Callback<Boolean> pendingRequiredCallback,
                                                 Callback<ModifierViewGroupKey> nextKeyCallback) {
        List<ModifierListItem> updated = new ArrayList<>(entries);
        setCurrentKey(null);
        // A single-choice block is cleared before the new pick is marked, unless it is a common
        // group or being reopened by selectKey; marking the trigger after the reset keeps the new
        // pick.
        if (!isOrdered(key) && !hasPendingChoice(key) && !this.inRecalculation) {
            resetKey(key);
        }
        List<ModifierListItem> prepared = resolveRelated(key,
                relatedKeys(key),
                updated);
        if (trigger != null) {
            trigger.setSelected(true);
        }
        this.inRecalculation = false;
        ModifierViewGroupKey pendingKey = findFirstPendingKey(latestKeyByName(ROOT_KEY_NAME));
        List<ModifierListItem> pendingEntries = getEntries(pendingKey);
        if (!isVisited(pendingKey) && pendingEntries != null) {
            List<ModifierListItem> withoutCurrent = removeKeyFromEntries(key, prepared);
            List<ModifierListItem> insertedChildren = insertChildEntries(key, withoutCurrent);
            nextKeyCallback.invoke(pendingKey);
            List<ModifierListItem> rendered = insertKeyEntries(pendingKey, insertedChildren);
            pendingRequiredCallback.invoke(this.inRecalculation || hasSelectedChildren(pendingKey));
            return rendered;
        }
        List<ModifierListItem> clearedCurrent = removeKeyFromEntries(key, prepared);
        // Common groups are rendered with expandKey and related blocks with insertChildEntries.
        List<ModifierListItem> updatedList = getOrderedKeys().contains(key)
                ? expandKey(key, clearedCurrent)
                : insertChildEntries(key, clearedCurrent);
        if (allSelectionsMade()) {
            List<ModifierListItem> flatChoices = new ArrayList<>();
            for (ModifierViewGroupKey orderedKey : getOrderedKeys()) {
                flatChoices.addAll(getEntries(orderedKey));
            }
            // With no common options at all only nextIndex moves on; otherwise, while groups
            // remain, the next group is reported along with whether its minimum is zero, read from
            // the first row carrying a common option, before advanceIndex opens it.
            if (flatChoices.isEmpty()) {
                nextIndex++;
            } else {
                if (nextIndex < getOrderedKeys().size()) {
                    for (ModifierListItem option : flatChoices) {
                        if (option.commonModifierOption != null) {
                            pendingRequiredCallback.invoke(option.commonModifierOption.getGroupMinQuantity() == 0);
                            nextKeyCallback.invoke(getOrderedKeys().get(nextIndex));
                            break;
                        }
                    }
                }
                updatedList = advanceIndex(updatedList);
            }
        }
        return updatedList;
    }

    public void clearPreCallbacks() {
        this.preCallbacks.clear();
    }

    public void runPreCallbacks() {
        for (Action0 action : this.preCallbacks) {
            action.call();
        }
    }

    /**
     * Deselects every row of the block, sets their view number to 0 and drops the counter stored
     * under this exact key; an unregistered key is ignored.
     */
    public void resetKey(ModifierViewGroupKey key) {
        if (getEntries(key) != null) {
            for (ModifierListItem entry : getEntries(key)) {
                entry.setSelected(false);
                entry.setViewNumber(0);
            }
            removeUsage(key);
        }
    }

    public Boolean hasKey(ModifierViewGroupKey key) {
        return this.entriesByKey.containsKey(key);
    }

    /**
     * Only the name of nameKey is used, and a later binding for the same name replaces the earlier
     * one.
     */
    public void mapNameToKey(ModifierViewGroupKey nameKey, ModifierViewGroupKey boundKey) {
        this.keyByName.put(nameKey.groupKey, boundKey);
    }

    public List<ModifierListItem> getEntries(ModifierViewGroupKey key) {
        return this.entriesByKey.get(key);
    }

    public void putLinks(ModifierViewGroupKey key, List<ModifierListItem> linkedItems) {
        this.linksByKey.put(key, linkedItems);
    }

    /**
     * Block at the smallest view number of the name, or null if the name was never registered.
     */
    public List<ModifierListItem> getEntriesByName(String groupName) {
        if (this.firstIndexByName.get(groupName) != null) {
            return this.entriesByKey.get(new ModifierViewGroupKey(groupName, this.firstIndexByName.get(
                    groupName)));
        }
        return null;
    }

    /**
     * Tears down blocks sharing startKey's name, stepping the view number by exactly one while a
     * block exists; unlike nextKey it stops at the first gap, so indexes {1, 2, 4} from 1 clear
     * blocks 1 and 2 only. A null or unregistered start key changes nothing.
     */
    public List<ModifierListItem> processChain(ModifierViewGroupKey startKey,
                                              List<ModifierListItem> entries) {
        List<ModifierListItem> working = new ArrayList<>(entries);
        ModifierViewGroupKey key = startKey;
        while (hasKey(key)) {
            working = detachKeyEntries(key, working);
            working = removeLinkedEntries(key, working);
            key = new ModifierViewGroupKey(key.groupKey, key.viewNumber + 1);
        }
        return working;
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public List<ModifierViewGroupKey> getOrderedKeys() {
        return this.orderedKeys;
    }

    /**
     * Removes the block's summary rows from the display copy and from history and forgets its
     * links; without links nothing changes.
     */
    public List<ModifierListItem> removeLinkedEntries(ModifierViewGroupKey key, List<ModifierListItem> entries) {
        List<ModifierListItem> working = new ArrayList<>(entries);
        List<ModifierListItem> linkedItems = getLinkedEntries(key);
        if (linkedItems != null && !linkedItems.isEmpty()) {
            working.removeAll(linkedItems);
            getEntries(HISTORY_KEY).removeAll(linkedItems);
            unlinkKey(key);
        }
        return working;
    }

    public ModifierViewGroupKey getCurrentKey() {
        return this.currentKey;
    }

    public void unmarkVisited(ModifierViewGroupKey key) {
        this.visitedKeys.remove(key);
    }

    /**
     * Uses the cart items when given, otherwise the tree's own summary, joining lines with
     * newlines and no trailing one; ["A", "B"] gives "A\nB".
     */
    public String toText(List<CartItem> items) {
        List<String> lines = !CollectionUtils.isEmpty(items) ? collectItemNames(items)
                : buildSummaryLines();
        StringBuilder builder = new StringBuilder();
        String prefix = "";
        Iterator<String> iterator = lines.iterator();
        while (iterator.hasNext()) {
            String line = iterator.next();
            builder.append(prefix);
            builder.append(line);
            prefix = "\n";
        }
        return builder.toString();
    }

    /**
     * Removes by the exact key, not the canonical key used by addUsage and incrementUsage.
     */
    public void removeUsage(ModifierViewGroupKey key) {
        this.usageCounts.remove(key);
    }

    /**
     * Builds the key at the smallest registered view number of the name, taken from
     * firstIndexByName, or returns null for an unknown name.
     */
    public ModifierViewGroupKey latestKeyByName(String name) {
        Integer newestIndex = this.firstIndexByName.get(name);
        if (newestIndex != null) {
            return new ModifierViewGroupKey(name, newestIndex);
        }
        return null;
    }

    /**
     * Lowers the canonical block's counter by one, never below 0; a block without a counter stays
     * without one.
     */
    public void decrementUsage(ModifierViewGroupKey key) {
        ModifierViewGroupKey target = canonicalKey(key);
        Integer usage = this.usageCounts.get(target);
        if (usage != null) {
            Integer next = usage < 1 ? 0 : usage - 1;
            this.usageCounts.put(target, next);
        }
    }

    public void removePostCallback(Action0 callback) {
        this.postCallbacks.remove(callback);
    }

    public Collection<ModifierViewGroupKey> getVisitedKeys() {
        return this.visitedKeys;
    }

    public void removePreCallback(Action0 callback) {
        this.preCallbacks.remove(callback);
    }

    /**
     * Key at the highest registered view number of the name, or null for an unknown name.
     */
    public ModifierViewGroupKey lastIndexedKey(String name) {
        TreeSet<Integer> indexes = this.indexesByName.get(name);
        if (indexes != null) {
            return new ModifierViewGroupKey(name, indexes.last());
        }
        return null;
    }

    /**
     * Removes the block's summary rows, then finds the first related entry whose child block was
     * visited but is not in related, that is, a child of an option not currently selected. That
     * child's own visited children are cleared recursively with an empty related list, then
     * processChain detaches the child and its following view numbers; only the first such child is
     * handled per call.
     */
    public List<ModifierListItem> resolveRelated(ModifierViewGroupKey key,
                                               List<ModifierViewGroupKey> related,
                                               List<ModifierListItem> entries) {
        List<ModifierListItem> working = new ArrayList<>(entries);
        List<ModifierListItem> sourceEntries = getEntries(key);
        working = removeLinkedEntries(key, working);
        if (sourceEntries != null) {
            for (ModifierListItem entry : sourceEntries) {
                if (entry.type == ModifierAdapter.ModifierItemType.ITEM_RELATED_MODIFIER
                        || entry.type == ModifierAdapter.ModifierItemType.ITEM_RELATED_MODIFIER_PLURAL) {
                    ModifierViewGroupKey currentRelated = latestKeyByName(entry.relatedModifier.id);
                    if (isVisited(currentRelated) && !related.contains(currentRelated)) {
                        working = processChain(currentRelated,
                                resolveRelated(currentRelated, new ArrayList<>(), working));
                        return working;
                    }
                }
            }
            return working;
        }
        return working;
    }
}
