/*
 * Gson model of a category card. Unlike the other cards, its image is a nested object that carries
 * a URL rather than an image id.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A menu category card of the categories block; itemId is the category id.
 */
public class ItemEntry {

    @SerializedName("itemId")
    public String itemId;

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public EntryImage image;

    public static class EntryImage {

        @SerializedName("url")
        public String url;
    }
}
