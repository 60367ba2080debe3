/*
 * Value object for a sort key and its direction, compared on both fields. A null key equals only
 * another null key.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sort order of a filtered-list query: the field key and whether it sorts descending.
 */
public class DistanceFilter {

    @SerializedName("key")
    public String key;

    @SerializedName("descending")
    public boolean descending;

    public DistanceFilter(String key, boolean descending) {
        this.key = key;
        this.descending = descending;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so a subclass instance never equals a plain DistanceFilter.
        if (o == null || getClass() != o.getClass()) return false;

        DistanceFilter that = (DistanceFilter) o;
        return descending == that.descending && (key != null ? key.equals(that.key) : that.key == null);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the key's hash times 31, plus 1 when descending. The same key
        // ascending and descending therefore differ by exactly 1.
        return 31 * (key != null ? key.hashCode() : 0) + (descending ? 1 : 0);
    }
}
