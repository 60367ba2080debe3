/*
 * Concrete clause that adds the display text filterValue. toCondition returns a new copy that
 * shares the same value object. Equality and hashing extend the base with filterValue.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Filter clause that can also carry the text shown for it in the filter screen.
 */
public class FilterCondition extends FilterClause {

    @SerializedName("filterValue")
    public String filterValue;

    public FilterCondition(String key, ComparisonOperator operator, FilterJoin join) {
        // Leaves value null, so hasValue returns false for every text until value is set.
        super(null, key, operator, join);
    }

    public FilterCondition(Object value, String key, ComparisonOperator operator, FilterJoin join) {
        super(value, key, operator, join);
    }

    public FilterCondition(Object value, String key, ComparisonOperator operator, FilterJoin join, String filterValue) {
        super(value, key, operator, join);
        this.filterValue = filterValue;
    }

    @Override
    public FilterCondition toCondition() {
        return new FilterCondition(value, key, operator, join, filterValue);
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only after super.equals has confirmed that o is the same class, so it
        // cannot fail.
        return super.equals(o) && Objects.equals(filterValue, ((FilterCondition) o).filterValue);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (filterValue != null ? filterValue.hashCode() : 0);
    }
}
