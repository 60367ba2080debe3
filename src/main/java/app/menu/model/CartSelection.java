package app.menu.model;

import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.Modifier;

import java.math.BigDecimal;

/**
 * A row of the modifier history: a section header, a chosen modifier, or a placeholder for a block
 * left empty. key is the block the row belongs to; groupName is the chosen modifier's id, under
 * which its own child blocks are registered.
 */
public class CartSelection {
    public final ModifierViewGroupKey key;
    public String groupName;
    public String name;
    public Integer quantity;
    public BigDecimal price;
    public boolean selected;
    public boolean iconVisible;
    public boolean first;

    public CartSelection(MenuItem3 modifier, ModifierViewGroupKey key, boolean first) {
        this.key = key;
        this.groupName = modifier.id;
        this.name = modifier.name;
        this.quantity = modifier.quantity;
        this.price = modifier.getDisplayPrice();
        this.iconVisible = true;
        this.first = first;
    }

    public CartSelection(Modifier modifier, ModifierViewGroupKey key, boolean first) {
        this.key = key;
        this.groupName = modifier.id;
        this.name = modifier.name;
        this.quantity = modifier.selectedCount;
        this.price = modifier.getDisplayPrice();
        this.iconVisible = true;
        this.first = first;
    }

    /**
     * Header row of a block; selected marks a header with nothing chosen under it.
     */
    public CartSelection(ModifierViewGroupKey key, String sectionLabel, boolean selected) {
        this.key = key;
        this.name = sectionLabel;
        this.selected = selected;
        this.first = true;
    }

    /**
     * Placeholder row of a block with nothing chosen.
     */
    public CartSelection(ModifierViewGroupKey key) {
        this.key = key;
        this.selected = true;
        this.first = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CartSelection that = (CartSelection) o;

        if (selected != that.selected) return false;
        if (iconVisible != that.iconVisible) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (groupName != null ? !groupName.equals(that.groupName) : that.groupName != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (quantity != null ? !quantity.equals(that.quantity) : that.quantity != null) return false;
        return price != null ? that.price != null && price.compareTo(that.price) == 0 : that.price == null;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (groupName != null ? groupName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (quantity != null ? quantity.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (iconVisible ? 1 : 0);
        return result;
    }
}
