/*
 * Gson model of a store's floor plan. width, height and the lists are objects, so they stay null
 * when the JSON omits them. findTable searches tables by id or by name.
 */
package com.mirotra.customer.core.common.network;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A floor plan of a store: its size, its wall outline and its tables.
 */
public class Floorplan {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("width")
    public Integer width;

    @SerializedName("height")
    public Integer height;

    @SerializedName("tables")
    public List<Table> tables;

    @SerializedName("wallPoints")
    public List<WallPoint> wallPoints;

    /**
     * Finds a table by id, or by name when byName is true. Null when none matches.
     */
    public Table findTable(String key, boolean byName) {
        // Returns null without searching when tables is absent or the key is null or empty, so an
        // empty key never matches a table whose id is empty.
        if (tables == null || TextUtils.isEmpty(key)) return null;

        for (Table table : tables) {
            String value = byName ? table.name : table.id;
            // The first match wins: with two tables named "5", the earlier one in the list is
            // returned. Calling equals on key avoids a NullPointerException for tables with no id
            // or name.
            if (key.equals(value))
                return table;
        }
        return null;
    }
}
