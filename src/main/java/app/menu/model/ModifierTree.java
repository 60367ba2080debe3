package app.menu.model;

import com.mirotra.customer.core.store.network.model.MenuItem3;

import java.util.ArrayList;
import java.util.List;

/**
 * One related modifier with the choices that open under it, as nodes of its children.
 */
public class ModifierTree {
    public MenuItem3 modifier;
    public List<ModifierNode> children;

    public ModifierTree(MenuItem3 modifier) {
        this.modifier = modifier;
        this.children = modifier.children != null && !modifier.children.isEmpty()
                ? ModifierNode.fromRelatedModifiers(modifier.children)
                : new ArrayList<ModifierNode>();
    }

    /**
     * One tree per modifier, in the order given.
     */
    public static List<ModifierTree> fromModifiers(List<MenuItem3> modifiers) {
        List<ModifierTree> trees = new ArrayList<>();
        for (MenuItem3 modifier : modifiers) {
            trees.add(new ModifierTree(modifier));
        }
        return trees;
    }
}
