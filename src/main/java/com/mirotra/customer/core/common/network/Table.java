/*
 * Gson model of a table placed within its floor plan. Equality and hashing use only id, so two
 * Table objects with the same id are equal even when their names or positions differ, and they
 * collapse into one in sets.
 */
package com.mirotra.customer.core.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * A table on a floor plan: its id, name, and its place and size in floor plan units.
 */
public class Table {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("x")
    public float x;

    @SerializedName("y")
    public float y;

    @SerializedName("width")
    public float width;

    @SerializedName("height")
    public float height;

    /**
     * "Table" followed by the table's name, or just "Table" when it has none.
     */
    public String getDisplayName(Context context) {
        String label = context.getString(R.string.table);
        // With the label "Table" and the name "7" this returns "Table 7"; a null or empty name
        // gives just the label.
        return TextUtils.isEmpty(name) ? label : label + " " + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals a Table.
        if (o == null || getClass() != o.getClass()) return false;

        Table table = (Table) o;
        // Two tables that both lack an id compare equal.
        return id != null ? id.equals(table.id) : table.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
