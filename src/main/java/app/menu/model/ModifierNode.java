package app.menu.model;

import com.mirotra.customer.core.store.network.model.MenuItem3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One choice among sibling related modifiers (those sharing a view group). extraPrice is the least
 * the choice adds to the item: the cheapest option with the least its own choices add. A choice
 * that need not be made is free.
 */
public class ModifierNode {
    public List<ModifierTree> options;
    public BigDecimal extraPrice;
    public boolean free;

    public ModifierNode(List<ModifierTree> options) {
        this.options = options;
        BigDecimal min = null;
        boolean optional = options.isEmpty();
        for (ModifierTree option : options) {
            BigDecimal optionPrice = option.modifier.price != null ? option.modifier.price : BigDecimal.ZERO;
            for (ModifierNode child : option.children) {
                if (!child.free) {
                    optionPrice = optionPrice.add(child.extraPrice);
                }
            }
            if (min == null || optionPrice.compareTo(min) < 0) {
                min = optionPrice;
            }
            if (option.modifier.isMinimumNotRequired()) {
                optional = true;
            }
        }
        this.extraPrice = min != null ? min : BigDecimal.ZERO;
        this.free = optional;
    }

    /**
     * Groups the modifiers by view group, in the order each group first appears, and makes one
     * node of each group.
     */
    public static List<ModifierNode> fromRelatedModifiers(List<MenuItem3> modifiers) {
        Map<Integer, List<MenuItem3>> groups = new LinkedHashMap<>();
        for (MenuItem3 modifier : modifiers) {
            List<MenuItem3> group = groups.get(modifier.viewGroup);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(modifier.viewGroup, group);
            }
            group.add(modifier);
        }
        List<ModifierNode> nodes = new ArrayList<>();
        for (List<MenuItem3> group : groups.values()) {
            nodes.add(new ModifierNode(ModifierTree.fromModifiers(group)));
        }
        return nodes;
    }
}
