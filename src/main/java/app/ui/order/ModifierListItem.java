/*
 * One row of a modifier list. Its type is set by the constructor that built it: related modifier,
 * common modifier with or without an option, section label, list start or end marker, or a history
 * row wrapping a cart selection. Selection and quantity are read from and written to the wrapped
 * model object, and the row's own flag is used only when no related or common modifier is set.
 * Listeners bound by the view hear about selection and quantity changes. isSameAs compares content
 * for diffing, while equals and hashCode also include the own flag and the listeners.
 */
package app.ui.order;

import app.cart.adapter.ModifierAdapter;
import app.cart.adapter.ModifierAdapter.ModifierItemType;
import app.menu.model.CartSelection;
import app.menu.model.ModifierViewGroupKey;

import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.core.store.network.model.MenuItem3;

import rx.functions.Action1;

public class ModifierListItem {

    public ModifierItemType type;
    public MenuItem3 relatedModifier;
    public Modifier commonModifier;
    public ModifierGroup commonModifierOption;
    public CartSelection orderItemModifier;
    public String sectionLabel;
    /**
     * Id of the wrapped modifier, the shared history group key for cart-selection rows, and null
     * for section and marker rows.
     */
    public final String modifiersId;
    /**
     * The related modifier's view group, 0 for common-modifier rows, the history key's view number
     * for cart-selection rows, and null for section and marker rows.
     */
    public Integer viewNumber;

    /**
     * The row's own selection flag, read and written only for rows with neither a related nor a
     * common modifier.
     */
    boolean isSelected;

    /**
     * Raw type; setSelected and setListener call it with a Boolean.
     */
    Action1 listener;
    Action1<Integer> quantityChangedListener;

    /**
     * Copies id and viewGroup when the row is built, so later changes on the modifier do not reach
     * modifiersId or viewNumber. enumerable picks the plural type.
     */
    public ModifierListItem(MenuItem3 relatedModifier, boolean enumerable) {
        this.type = enumerable ? ModifierItemType.ITEM_RELATED_MODIFIER_PLURAL : ModifierItemType.ITEM_RELATED_MODIFIER;
        this.relatedModifier = relatedModifier;
        this.modifiersId = relatedModifier.id;
        this.viewNumber = relatedModifier.viewGroup;
    }

    /**
     * Always the plural common type, with no option.
     */
    public ModifierListItem(Modifier commonModifier) {
        this.type = ModifierItemType.ITEM_COMMON_MODIFIER_PLURAL;
        this.commonModifier = commonModifier;
        this.modifiersId = commonModifier.id;
        this.viewNumber = 0;
    }

    public ModifierListItem(Modifier commonModifier, ModifierGroup option, boolean enumerable) {
        this.type = enumerable ? ModifierItemType.ITEM_COMMON_MODIFIER_PLURAL : ModifierItemType.ITEM_COMMON_MODIFIER;
        this.commonModifier = commonModifier;
        this.commonModifierOption = option;
        this.modifiersId = commonModifier.id;
        this.viewNumber = 0;
    }

    public ModifierListItem(String sectionLabel) {
        this.type = ModifierItemType.ITEM_SECTION;
        this.sectionLabel = sectionLabel;
        this.modifiersId = null;
    }

    /**
     * true builds the list start marker and false builds the end marker.
     */
    public ModifierListItem(boolean startOrEnd) {
        this.type = startOrEnd ? ModifierItemType.ITEM_LIST_START : ModifierItemType.ITEM_LIST_END;
        this.modifiersId = null;
    }

    public ModifierListItem(CartSelection orderItemModifier) {
        // Every history row shares this key's groupKey and viewNumber, so in comparisons two
        // history rows differ only by their orderItemModifier.
        ModifierViewGroupKey historyKey = ModifierAdapter.HISTORY_ITEM_KEY;
        this.modifiersId = historyKey.groupKey;
        this.viewNumber = historyKey.viewNumber;
        this.type = ModifierItemType.ITEM_MODIFIER_GROUP;
        this.orderItemModifier = orderItemModifier;
    }

    /**
     * Checked in order: the related modifier's flag, then whether the common modifier's quantity
     * is above zero, then the option's flag, then the own flag. For example, a common modifier
     * with quantity 2 counts as selected.
     */
    public boolean isSelected() {
        if (relatedModifier != null) {
            return relatedModifier.selected;
        }
        if (commonModifier != null) {
            return commonModifier.quantity > 0;
        }
        if (commonModifierOption != null) {
            return commonModifierOption.selected;
        }
        return isSelected;
    }

    /**
     * For related and fallback rows the listener is told before the model changes; common-modifier
     * rows change quantity without telling the listener. Selecting keeps a nonzero quantity or
     * sets 1, and deselecting sets 0. For example, selecting with quantity 3 keeps 3, and
     * selecting with quantity 0 gives 1.
     */
    public void setSelected(boolean isSelected) {
        if (relatedModifier != null) {
            if (listener != null) {
                listener.call(isSelected);
            }
            relatedModifier.selected = isSelected;
            if (isSelected)
                relatedModifier.quantity = relatedModifier.quantity == 0 ? 1 : relatedModifier.quantity;
            else
                relatedModifier.quantity = 0;
        } else if (commonModifier != null) {
            if (isSelected)
                commonModifier.quantity = commonModifier.quantity == 0 ? 1 : commonModifier.quantity;
            else
                commonModifier.quantity = 0;
        } else {
            if (listener != null) {
                listener.call(isSelected);
            }
            this.isSelected = isSelected;
        }
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Calls the new listener at once with the current selection, so a freshly bound view starts in
     * step; listener must not be null.
     */
    public void setListener(Action1<Boolean> listener) {
        this.listener = listener;
        listener.call(isSelected());
    }

    /**
     * Reports the related modifier's quantity at once, so it may only be called on rows built with
     * a related modifier; on any other row relatedModifier is null.
     */
    public void setQuantityChangedListener(Action1<Integer> listener) {
        this.quantityChangedListener = listener;
        listener.call(relatedModifier.quantity);
    }

    public void clearQuantityListener() {
        this.quantityChangedListener = null;
    }

    /**
     * Sets the related modifier's quantity to the given value, after telling the quantity
     * listener. Rows without a related modifier are left unchanged, and the viewNumber field
     * itself is never written.
     */
    public void setViewNumber(Integer viewNumber) {
        if (relatedModifier != null) {
            if(quantityChangedListener != null) {
                quantityChangedListener.call(viewNumber);
            }
            relatedModifier.quantity = viewNumber;
        }
    }

    /**
     * Content comparison for list diffing: unlike equals it ignores selection and listeners.
     */
    public boolean isSameAs(Object o) {

        if (this == o) return true;
        // Requires the exact class, so a subclass instance never compares the same.
        if (o == null || ModifierListItem.class != o.getClass()) return false;

        ModifierListItem that = (ModifierListItem) o;

        if (type != that.type) return false;
        if (sectionLabel != null ? !sectionLabel.equals(that.sectionLabel) : that.sectionLabel != null)
            return false;
        if (relatedModifier != null ? !relatedModifier.equals(that.relatedModifier) : that.relatedModifier != null)
            return false;
        if (commonModifier != null ? !commonModifier.equals(that.commonModifier) : that.commonModifier != null)
            return false;
        if (orderItemModifier != null ? !orderItemModifier.equals(that.orderItemModifier) : that.orderItemModifier != null)
            return false;
        if (modifiersId != null ? !modifiersId.equals(that.modifiersId) : that.modifiersId != null)
            return false;
        return viewNumber != null ? viewNumber.equals(that.viewNumber) : that.viewNumber == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ModifierListItem.class != o.getClass()) return false;

        ModifierListItem that = (ModifierListItem) o;

        // Compares the own flag field, not isSelected(); the selection state of wrapped models is
        // compared only through their own equals.
        if (isSelected != that.isSelected) return false;
        if (type != that.type) return false;
        if (sectionLabel != null ? !sectionLabel.equals(that.sectionLabel) : that.sectionLabel != null)
            return false;
        if (relatedModifier != null ? !relatedModifier.equals(that.relatedModifier) : that.relatedModifier != null)
            return false;
        if (commonModifier != null ? !commonModifier.equals(that.commonModifier) : that.commonModifier != null)
            return false;
        if (orderItemModifier != null ? !orderItemModifier.equals(that.orderItemModifier) : that.orderItemModifier != null)
            return false;
        if (modifiersId != null ? !modifiersId.equals(that.modifiersId) : that.modifiersId != null)
            return false;
        if (viewNumber != null ? !viewNumber.equals(that.viewNumber) : that.viewNumber != null)
            return false;
        // Listeners are compared too, so binding a different listener makes two otherwise equal
        // rows unequal.
        if (listener != null ? !listener.equals(that.listener) : that.listener != null)
            return false;
        return quantityChangedListener != null ? quantityChangedListener.equals(that.quantityChangedListener) : that.quantityChangedListener == null;
    }

    @Override
    public int hashCode() {
        // Includes sectionLabel, which equals also compares, so equal objects hash alike.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (relatedModifier != null ? relatedModifier.hashCode() : 0);
        result = 31 * result + (commonModifier != null ? commonModifier.hashCode() : 0);
        result = 31 * result + (orderItemModifier != null ? orderItemModifier.hashCode() : 0);
        result = 31 * result + (sectionLabel != null ? sectionLabel.hashCode() : 0);
        result = 31 * result + (modifiersId != null ? modifiersId.hashCode() : 0);
        result = 31 * result + (viewNumber != null ? viewNumber.hashCode() : 0);
        result = 31 * result + (isSelected ? 1 : 0);
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        result = 31 * result + (quantityChangedListener != null ? quantityChangedListener.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ModifierListItem{" +
                "type=" + type +
                ", relatedModifier=" + relatedModifier +
                ", commonModifier=" + commonModifier +
                ", orderItemModifier=" + orderItemModifier +
                ", sectionLabel='" + sectionLabel + '\'' +
                ", modifiersId='" + modifiersId + '\'' +
                ", viewNumber=" + viewNumber +
                ", isSelected=" + isSelected +
                ", listener=" + listener +
                ", quantityChangedListener=" + quantityChangedListener +
                '}';
    }
}
