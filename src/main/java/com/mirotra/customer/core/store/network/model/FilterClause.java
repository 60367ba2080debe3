/*
 * Abstract base of filter clauses. It holds the serialized key, value, operator and join, matches
 * text against the value, and defines equality over all four fields. Subclasses turn themselves
 * into a FilterCondition through toCondition, which getCondition simply calls; matches does the
 * same with hasValue.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Objects;

/**
 * One clause of a filtered-list query: the field key, the value compared with it, how it is
 * compared and how the clause joins the one after it.
 */
public abstract class FilterClause {

    public enum ComparisonOperator {
        EQUALS,
        CONTAINS,
        WHERE_IN,
        EXISTS
    }

    public enum FilterJoin {
        AND,
        OR
    }

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public Object value;

    @SerializedName("operator")
    public ComparisonOperator operator;

    @SerializedName("join")
    public FilterJoin join;

    protected FilterClause(Object value, String key, ComparisonOperator operator, FilterJoin join) {
        this.value = value;
        this.key = key;
        this.operator = operator;
        this.join = join;
    }

    /**
     * A collection value holds the text when one of its items does.
     */
    public boolean hasValue(String text) {
        // A collection value matches when the string form of any non-null item equals the text.
        // For example, [1, 2] matches "2", and an empty collection never matches.
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item != null && String.valueOf(item).equals(text))
                    return true;
            }
            return false;
        }
        // Otherwise the value's string form is compared exactly, so a null value never matches and
        // case counts.
        return value != null && String.valueOf(value).equals(text);
    }

    public boolean matches(String text) {
        return hasValue(text);
    }

    public abstract FilterCondition toCondition();

    public FilterCondition getCondition() {
        return toCondition();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so clauses of different subclasses are never equal even with
        // the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        FilterClause that = (FilterClause) o;
        return Objects.equals(key, that.key)
                && Objects.equals(value, that.value)
                && operator == that.operator
                && join == that.join;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value, operator, join);
    }
}
