/*
 * Wraps one modifier choice for the item screen and reads through to whichever model it holds:
 * menuItem for a related modifier, otherwise modifier with its group. Getters give names, prices,
 * limits and nutrition flags. select, deselect and applySelection change the count on the wrapped
 * model, and also the group's quantity for a common modifier or the tree's usage for a related
 * one. The item keeps no count of its own, so two items that wrap the same model show the same
 * count.
 */
package app.menu.model;

import android.text.TextUtils;

import app.store.status.ModifierTree;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * One modifier on the item screen: either a related modifier (menuItem) or a common modifier of a
 * group (modifier with its modifierGroup). The count chosen is kept on the wrapped model, and a
 * related modifier also records it in the tree's usage counts, which its limits are checked
 * against.
 */
public class CartItem {

    /**
     * How a modifier is shown: a chip, a check row, or a row with a counter.
     */
    public enum ModifierType {
        ITEM_MODIFIER_SIMPLE(R.layout.restaurant_li_item_modifier_simple),
        ITEM_MODIFIER_NON_PLURAL(R.layout.restaurant_li_item_modifier_non_plural),
        ITEM_MODIFIER_PLURAL(R.layout.restaurant_li_item_modifier_plural);

        public final int layoutId;

        ModifierType(int layoutId) {
            this.layoutId = layoutId;
        }
    }

    public ModifierType type;
    public MenuItem3 menuItem;
    public Modifier modifier;
    public ModifierGroup modifierGroup;
    public List<CartItem> children;
    /**
     * Set on every item of a list in which any item has an image, so the rows line up.
     */
    public boolean withImages;
    public Action0 bindAction;
    public Action0 onChanged;
    public Action1<Boolean> sectionVisibility;
    public Action1<Boolean> summaryVisibility;

    /**
     * For a common modifier menuItem stays null, so every getter reads modifier, and modifierGroup
     * must be non-null for the group name, limits and selection.
     */
    public CartItem(ModifierType type, Modifier modifier, ModifierGroup modifierGroup) {
        this.type = type;
        this.modifier = modifier;
        this.modifierGroup = modifierGroup;
    }

    /**
     * For a related modifier, modifier and modifierGroup stay null, so the getters read menuItem
     * and the free quantity is 0.
     */
    public CartItem(ModifierType type, MenuItem3 menuItem) {
        this.type = type;
        this.menuItem = menuItem;
    }

    public boolean isRelated() {
        return menuItem != null;
    }

    /**
     * Related modifiers are counted in the tree's usage counts.
     */
    public boolean isIndexed() {
        // Same test as isRelated; getIndexKey dereferences menuItem, so call it only when this is
        // true.
        return menuItem != null;
    }

    public ModifierViewGroupKey getIndexKey(ModifierTree tree) {
        return tree.canonicalKey(new ModifierViewGroupKey(menuItem.id, menuItem.sortOrder));
    }

    public String getId() {
        return menuItem != null ? menuItem.id : modifier.id;
    }

    public String getName() {
        return menuItem != null ? menuItem.name : modifier.name;
    }

    /**
     * Title of the section the item opens: the group's name for a common modifier.
     */
    public String getTitle() {
        if (modifierGroup != null && modifierGroup.name != null) {
            return modifierGroup.name;
        }
        return "";
    }

    /**
     * Items of one choice share a group name: the modifier group, or the view group of related
     * modifiers.
     */
    public String getGroupName() {
        // The prefix keeps a view group name apart from modifier group ids: a view group "sauces"
        // becomes "related:sauces".
        return menuItem != null ? "related:" + menuItem.viewGroup : modifierGroup.modifierGroupId;
    }

    public String getGroupId() {
        return getGroupName();
    }

    /**
     * How many of the group may be had free, or null when the group gives none.
     */
    public Integer getGroupFreeQuantity() {
        return modifierGroup != null ? modifierGroup.groupFreeQuantity : null;
    }

    public int getFreeQuantity() {
        Integer free = getGroupFreeQuantity();
        // A group with no free quantity counts as 0 free.
        return free != null ? free : 0;
    }

    public int getSelectedCount() {
        return menuItem != null ? menuItem.selectedCount : modifier.selectedCount;
    }

    public int getCount() {
        return getSelectedCount();
    }

    public String getCountText() {
        return String.valueOf(getSelectedCount());
    }

    /**
     * The count a common modifier's limits are checked against: what its whole group has chosen.
     */
    public Integer getCountValue() {
        // A related modifier has no group, so its own count is used.
        return modifierGroup != null ? modifierGroup.quantity : getSelectedCount();
    }

    public int getMinQuantity() {
        if (menuItem != null) {
            return menuItem.getGroupMinQuantity();
        }
        return modifierGroup.getGroupMinQuantity();
    }

    /**
     * 0 when the group has no upper limit.
     */
    public int getMaxQuantity() {
        Integer max = menuItem != null ? menuItem.getGroupMaxQuantity() : modifierGroup.getGroupMaxQuantity();
        // A null maximum from the model becomes 0, which isOverLimit and getSummaryText treat as
        // no upper limit.
        return max != null ? max : 0;
    }

    public boolean isRequired() {
        return getMinQuantity() > 0;
    }

    /**
     * 1 for a single choice, where picking one item clears the others of its group; 0 otherwise.
     */
    public int getSelectionType() {
        return getMaxQuantity() == 1 ? 1 : 0;
    }

    /**
     * True when the count breaks the group's limits: fewer than the minimum or more than the
     * maximum.
     */
    public boolean isOverLimit(Integer count) {
        // With min 1 and max 3, a null or 0 count is over the limit, 2 is within it and 4 is over
        // it; with max 0 only the minimum is checked.
        int value = count != null ? count : 0;
        int max = getMaxQuantity();
        return value < getMinQuantity() || (max > 0 && value > max);
    }

    /**
     * The hint shown when the section's limits are not met, or an empty string when it has none.
     */
    public String getSummaryText(ModifierTree tree) {
        int min = getMinQuantity();
        int max = getMaxQuantity();
        // Checked first, so min 1 and max 1 reads as choose one rather than 1 to 1; after it, min
        // 1 with max 3 gives the range text, min 2 alone the from text, and max 2 alone the up-to
        // text.
        if (min == 1 && max == 1) {
            return Application.getInstance().getString(R.string.modifier_choose_one);
        }
        if (min > 0 && max > 0) {
            return Application.getInstance().getString(R.string.modifier_choose_from_to, min, max);
        }
        if (min > 0) {
            return Application.getInstance().getString(R.string.modifier_choose_from, min);
        }
        if (max > 0) {
            return Application.getInstance().getString(R.string.modifier_choose_to, max);
        }
        return "";
    }

    public void select(ModifierTree tree) {
        if (menuItem != null) {
            menuItem.selectedCount++;
            // No limit is checked here, so the caller must test isOverLimit; the tree's usage
            // rises by one in step with the item's count.
            tree.addUsage(new ModifierViewGroupKey(menuItem.id, menuItem.sortOrder), 1);
        } else {
            modifier.selectedCount++;
            // The group's quantity rises with each of its modifiers, and getCountValue reports it
            // for the whole group.
            modifierGroup.quantity++;
        }
    }

    public void deselect(ModifierTree tree) {
        // At zero nothing changes, so the count never goes below zero and no usage is taken off
        // the tree.
        if (getSelectedCount() <= 0) {
            return;
        }
        if (menuItem != null) {
            menuItem.selectedCount--;
            tree.addUsage(new ModifierViewGroupKey(menuItem.id, menuItem.sortOrder), -1);
        } else {
            modifier.selectedCount--;
            modifierGroup.quantity--;
        }
    }

    /**
     * Clears this item's count, so a single choice can pass to another item of its group.
     */
    public void applySelection(ModifierTree tree) {
        // Each pass undoes one selection: a count of 3 takes three passes and lowers the tree's
        // usage or the group's quantity by 3 in all.
        while (getSelectedCount() > 0) {
            deselect(tree);
        }
    }

    public BigDecimal getPrice() {
        BigDecimal price = menuItem != null ? menuItem.getDisplayPrice() : modifier.getDisplayPrice();
        // A missing price counts as zero, so the item shows no price.
        return price != null ? price : BigDecimal.ZERO;
    }

    public boolean hasPromo() {
        return menuItem != null ? menuItem.isPromo() : modifier.isPromo();
    }

    /**
     * Free modifiers show no price.
     */
    public boolean isPriceHidden() {
        // compareTo is used rather than equals, so 0.00 counts as zero just as 0 does.
        return getPrice().compareTo(BigDecimal.ZERO) == 0;
    }

    public String getImageUrl() {
        Image image = menuItem != null ? menuItem.image : modifier.image;
        // Null when the model has no image.
        return image != null ? image.imageId : null;
    }

    /**
     * Name with the count when more than one is chosen, e.g. "Cheese x 2".
     */
    public String getDisplayText() {
        int count = getCount();
        return count > 1 ? getName() + " x " + count : getName();
    }

    public boolean hasDescription() {
        return !TextUtils.isEmpty(menuItem != null ? menuItem.description : modifier.description);
    }

    public boolean hasAllergens() {
        List<?> allergens = menuItem != null ? menuItem.allergens : modifier.allergens;
        return allergens != null && !allergens.isEmpty();
    }

    public boolean hasWeight() {
        return isPositive(menuItem != null ? menuItem.weight : modifier.weight);
    }

    /**
     * The composition block of the info dialog shows the weight.
     */
    public boolean hasIngredients() {
        return hasWeight();
    }

    public boolean hasEnergy() {
        return isPositive(menuItem != null ? menuItem.kiloCalories : modifier.kiloCalories);
    }

    public boolean hasNutrition() {
        if (menuItem != null) {
            return isPositive(menuItem.protein) || isPositive(menuItem.carbohydrate) || isPositive(menuItem.fat);
        }
        return isPositive(modifier.protein) || isPositive(modifier.carbohydrate) || isPositive(modifier.fat);
    }

    private static boolean isPositive(BigDecimal value) {
        // Null, zero and negative values all count as absent.
        return value != null && value.compareTo(BigDecimal.ZERO) > 0;
    }

    public com.mirotra.customer.core.order.network.dto.Modifier toOrderModifier() {
        // The order modifier takes the id and the chosen count as they stand, so a count of 0 is
        // passed on as 0.
        return new com.mirotra.customer.core.order.network.dto.Modifier(getId(), getCount());
    }
}
