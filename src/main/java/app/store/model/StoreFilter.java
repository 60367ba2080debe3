/*
 * Holds the state of a store search: location, a distance capped at MAX_DISTANCE, keyed filter
 * conditions and sort orders. addCondition keeps at most one condition per key, matched
 * case-insensitively, while replaceConditions swaps in a whole list for one key. The opening-time
 * flag adds or removes a condition stamped with the current time, and getConditions restamps it on
 * each call. Equality and hashing use location, distance, conditions and sort orders only.
 */
package app.store.model;

import app.common.util.DistanceFormatter;
import app.model.Labeled;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.store.network.model.DistanceFilter;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class StoreFilter implements Labeled {

    public static final int MAX_DISTANCE = 250;
    public static final String DEFAULT_KEY = "default";

    /**
     * Read from the application component when the class loads, so that component must exist
     * before any filter is first used.
     */
    private static final int DEFAULT_DISTANCE = Application.getComponent().getRegionSettings().getDefaultDistance();
    private static final int INFINITE_DISTANCE = 100000000;

    public final String filterKey;

    protected PosLocation location;
    private int distance;
    protected List<FilterCondition> conditions;
    protected List<DistanceFilter> sortOrders;
    protected boolean openingTimeEnabled;

    public StoreFilter() {
        this.filterKey = DEFAULT_KEY;
        // Routed through setDistance so a region default above 250 is capped like any other value.
        setDistance(DEFAULT_DISTANCE);
        conditions = new ArrayList<>();
        sortOrders = new ArrayList<>();
    }

    public StoreFilter(String filterKey) {
        this.filterKey = filterKey;
        setDistance(DEFAULT_DISTANCE);
        conditions = new ArrayList<>();
        sortOrders = new ArrayList<>();
    }

    private void addOpeningTimeCondition() {
        // Each call stamps a fresh time, and addCondition replaces any earlier opening-time
        // condition instead of stacking a second one.
        addCondition(new FilterCondition(new Date(), StoreFilterSelector.OPENING_TIME.selectorValue, FilterClause.ComparisonOperator.EQUALS, FilterClause.FilterJoin.AND));
    }

    @Override
    public String getText() {
        return filterKey;
    }

    public void replaceConditions(String conditionKey, List<FilterCondition> conditions) {
        // Only the given key is cleared; keys inside the incoming list are not checked against
        // existing conditions.
        removeConditionsByKey(conditionKey);
        this.conditions.addAll(conditions);
    }

    public void addCondition(FilterCondition condition) {
        removeConditionsByKey(condition.key);
        conditions.add(condition);
    }

    public void setSortOrder(DistanceFilter distanceFilters) {
        sortOrders.clear();
        sortOrders.add(distanceFilters);
    }

    public long getLocalizedDistance() {
        // At 250 or above, a fixed large meter value is returned instead of a converted one, so
        // the search range has no practical limit.
        if (isMaxDistance()) {
            return INFINITE_DISTANCE;
        }
        // Otherwise the distance is read as kilometers or miles, following the formatter's unit
        // setting, and rounded to whole meters.
        return DistanceFormatter.usesMetric() ? Math.round(DistanceFormatter.kilometersToMeters((float) distance)) : Math.round(DistanceFormatter.milesToMeters((float) distance));
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means a StoreListFilter never equals an instance of another subclass,
        // even with the same fields; filterKey and the opening-time flag are ignored.
        if (o == null || getClass() != o.getClass()) return false;

        StoreFilter that = (StoreFilter) o;

        if (that.distance != this.distance) return false;
        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        if (conditions != null ? !conditions.equals(that.conditions) : that.conditions != null)
            return false;
        return sortOrders != null ? sortOrders.equals(that.sortOrders) : that.sortOrders == null;
    }

    public int getDistance() {
        return distance;
    }

    public List<FilterClause> getConditionsFor(String key) {
        final List<FilterClause> conditionsByKey = new ArrayList<>();
        for (FilterClause condition : conditions) {
            // Keys match case-sensitively here, unlike removeConditionsByKey.
            if (condition.key.equals(key)) {
                conditionsByKey.add(condition.toCondition());
            }
        }
        return conditionsByKey;
    }

    public List<FilterCondition> getConditions() {
        // Calling this changes the stored list when the flag is on, because the opening-time
        // condition is replaced with one at the current time.
        if (openingTimeEnabled) {
            addOpeningTimeCondition();
        }
        // Returns a copy, so changes to the result do not reach the filter.
        return new ArrayList<>(conditions);
    }

    @Override
    public int hashCode() {
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + (int) ((long) distance ^ ((long) distance >>> 32));
        result = 31 * result + (conditions != null ? conditions.hashCode() : 0);
        result = 31 * result + (sortOrders != null ? sortOrders.hashCode() : 0);
        return result;
    }

    public int getConditionCount() {
        return conditions.size();
    }

    public FilterClause findCondition(StoreFilterSelector selector) {
        for (FilterClause condition : conditions) {
            // Returns the first condition whose key equals the selector's value, or null.
            if (condition.key.equals(selector.selectorValue)) {
                return condition;
            }
        }
        return null;
    }

    public FilterClause findConditionByKey(String conditionKey) {
        for (FilterClause condition : conditions) {
            if (condition.key.equals(conditionKey)) {
                return condition;
            }
        }
        return null;
    }

    public FilterCondition toConditionByKey(String conditionKey) {
        for (FilterClause condition : conditions) {
            if (condition.key.equals(conditionKey)) {
                return condition.toCondition();
            }
        }
        return null;
    }

    public PosLocation getLocation() {
        return location;
    }

    public List<DistanceFilter> getSortOrders() {
        return sortOrders;
    }

    public boolean isDefaultDistance() {
        return distance == DEFAULT_DISTANCE;
    }

    public boolean isMaxDistance() {
        return distance >= MAX_DISTANCE;
    }

    public boolean isOpeningTimeEnabled() {
        return openingTimeEnabled;
    }

    public void removeConditionsByKey(String conditionKey) {
        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<FilterCondition> iter = conditions.iterator();
        while (iter.hasNext()) {
            FilterCondition clause = iter.next();
            if (clause.key.equalsIgnoreCase(conditionKey)) iter.remove();
        }
    }

    /**
     * Location and sort orders survive a reset; only conditions, distance and the opening-time
     * flag return to their defaults.
     */
    public void reset() {
        conditions.clear();
        distance = DEFAULT_DISTANCE;
        openingTimeEnabled = false;
    }

    public void clearSortOrders() {
        sortOrders.clear();
    }

    public void setDistance(int distance) {
        // Values above the cap are clamped, for example 300 becomes 250; lower values, including
        // negative ones, are kept as given.
        this.distance = distance > MAX_DISTANCE ? MAX_DISTANCE : distance;
    }

    public void setConditions(List<FilterCondition> conditions) {
        // The given list itself is stored, so later addCondition calls change the caller's list
        // too.
        this.conditions = conditions;
    }

    public void setLocation(PosLocation location) {
        this.location = location;
    }

    public void setOpeningTimeEnabled(boolean isOpeningTimeEnabled) {
        openingTimeEnabled = isOpeningTimeEnabled;
        // Turning the flag on adds a current-time condition now, and turning it off removes every
        // condition under that key.
        if (isOpeningTimeEnabled) {
            addCondition(new FilterCondition(new Date(), StoreFilterSelector.OPENING_TIME.selectorValue, FilterClause.ComparisonOperator.EQUALS, FilterClause.FilterJoin.AND));
        } else {
            removeConditionsByKey(StoreFilterSelector.OPENING_TIME.selectorValue);
        }
    }

    public void setSortOrders(List<DistanceFilter> sortOrders) {
        this.sortOrders = sortOrders;
    }
}
