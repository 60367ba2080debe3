/*
 * Gson model of one home-screen block: an integer type and untyped content, exposed as a Labeled
 * item.
 */
package com.mirotra.customer.core.homescreen.network.model;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;

/**
 * One block of the home screen. The content is loosely typed JSON whose shape depends on the
 * container type.
 */
public class ContainerContent implements Labeled {

    @SerializedName("containerType")
    public Integer containerType;

    /**
     * Gson fills an Object field with its generic tree types, such as maps, lists, doubles and
     * strings. The content must therefore be converted to the block's model class before use.
     */
    @SerializedName("content")
    public Object content;

    /**
     * A home screen holds at most one block of each container type, so the type identifies the
     * block.
     */
    public Integer getId() {
        return containerType;
    }

    /**
     * The container type as text, which is what the list's stable ids are made from.
     */
    @Override
    public String getText() {
        // A missing type gives the text "null".
        return String.valueOf(containerType);
    }

    public Integer getContainerType() {
        return containerType;
    }

    public void setContainerType(Integer containerType) {
        this.containerType = containerType;
    }
}
