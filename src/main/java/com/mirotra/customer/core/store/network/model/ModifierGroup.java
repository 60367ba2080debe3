/*
 * Group of modifier options with quantity limits, parsed by Gson or built through its
 * constructors. selected and quantity hold the user's current choice, and canAddQuantity compares
 * that quantity with groupMaxQuantity.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class ModifierGroup {

    @SerializedName(value = "modifierGroupId")
    public String modifierGroupId;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "displayOrder")
    public Integer displayOrder;

    @SerializedName(value = "image")
    public Image image;

    @SerializedName(value = "children")
    public List<Modifier> children;

    @SerializedName(value = "groupMaxQuantity")
    public Integer groupMaxQuantity;
    @SerializedName(value = "groupMinQuantity")
    public Integer groupMinQuantity;
    @SerializedName(value = "groupFreeQuantity")
    public Integer groupFreeQuantity;

    /**
     * Creates an Image wrapper even when imageId is null.
     */
    public ModifierGroup(String id, String name, Integer displayOrder, String imageId, List<Modifier> children,
                         Integer groupMaxQuantity, Integer groupMinQuantity, Integer groupFreeQuantity) {
        image = new Image(imageId);
        this.modifierGroupId = id;
        this.name = name;
        this.displayOrder = displayOrder;
        this.children = children;
        this.groupMaxQuantity = groupMaxQuantity;
        this.groupMinQuantity = groupMinQuantity;
        this.groupFreeQuantity = groupFreeQuantity;
    }

    @SerializedName(value = "selected")
    public boolean selected;

    @SerializedName(value = "quantity")
    public int quantity = 0;

    /**
     * Matches on each modifier's id; an empty id or no children returns null.
     */
    public Modifier findChildById(String id) {
        if (TextUtils.isEmpty(id) || children == null || children.isEmpty()) {
            return null;
        }

        Modifier result = null;
        for (Modifier modifier : children) {
            if (Objects.equals(id, modifier.id)) {
                result = modifier;
                break;
            }
        }
        return result;
    }

    /**
     * A null or non-positive minimum means the group may be left empty; getGroupMinQuantity
     * likewise reports null as 0.
     */
    public boolean isMinimumNotRequired() {
        return groupMinQuantity == null || groupMinQuantity <= 0;
    }

    public Integer getGroupMaxQuantity() {
        return groupMaxQuantity;
    }

    public Integer getGroupMinQuantity() {
        return groupMinQuantity == null ? 0 : groupMinQuantity;
    }

    /**
     * A null or zero maximum means unlimited. With a maximum of 3, quantity 2 allows another and
     * quantity 3 does not.
     */
    public boolean canAddQuantity() {
        return groupMaxQuantity == null ||
                groupMaxQuantity == 0 ||
                quantity < groupMaxQuantity;
    }

    /**
     * Copies the definition fields only, so selected and quantity start at false and 0. The
     * children list and the image are shared with the source group.
     */
    public ModifierGroup(ModifierGroup toCopy) {
        this.image = toCopy.image;
        this.modifierGroupId = toCopy.modifierGroupId;
        this.name = toCopy.name;
        this.displayOrder = toCopy.displayOrder;
        this.children = toCopy.children; // shallow copy
        this.groupMaxQuantity = toCopy.groupMaxQuantity;
        this.groupMinQuantity = toCopy.groupMinQuantity;
        this.groupFreeQuantity = toCopy.groupFreeQuantity;
    }
}
