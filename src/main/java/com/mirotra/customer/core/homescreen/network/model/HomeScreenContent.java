/*
 * Gson model of the categories block. itemsPerRow is read as a double, so a whole JSON number
 * arrives as, for example, 3.0.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Content of the categories block: the category cards and how many of them make up the grid.
 */
public class HomeScreenContent {

    @SerializedName("itemsPerRow")
    public double itemsPerRow;

    @SerializedName("items")
    public List<ItemEntry> items;
}
