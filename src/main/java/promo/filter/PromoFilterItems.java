/*
 * Drives the promo filter screen both ways: getItems reads the current StoreFilter and builds the
 * ordered rows, a header before each of the award type, opening time and service type sections,
 * and isItemChecked turns a tap on a row back into changes on that same filter. Each row is built
 * from a selector key, a value code and a checked state, and isItemChecked reads the key back from
 * item.title and the code from item.subtitle or item.values, so the checked state getItems shows
 * comes from the conditions isItemChecked writes.
 */
package promo.filter;

import app.ui.filter.FilterAdapter;
import app.filter.view.FilterItem;
import promo.award.PromoAwardType;
import app.store.model.StoreFilter;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderType;
import com.mirotra.customer.core.store.network.model.DistanceFilter;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PromoFilterItems implements FilterAdapter.ItemsProvider {

    /**
     * True when there is no condition under the key or its value is null, which is what checks the
     * "all" row of a section.
     */
    private Boolean isUnset(StoreFilter filter, String selectorValue) {
        FilterClause condition = filter.findConditionByKey(selectorValue);
        return condition == null || condition.value == null;
    }

    /**
     * Scans every condition under the key, skipping null entries, and reports whether any holds
     * the given code; with no conditions it returns false.
     */
    private Boolean containsFilter(StoreFilter filter, String selectorValue, String filterValue) {
        List<FilterClause> conditions = filter.getConditionsFor(selectorValue);
        for (FilterClause condition : conditions)
            if (condition != null && condition.hasValue(filterValue))
                return true;

        return false;
    }

    private Boolean isOpenFilter(StoreFilter filter) {
        return filter.isOpeningTimeEnabled();
    }

    private Boolean matchesFirst(StoreFilter filter, String key) {
        List<DistanceFilter> sortOrders = filter.getSortOrders();
        if (!sortOrders.isEmpty())
            return sortOrders.get(0).key.equalsIgnoreCase(key);

        return false;
    }

    @Override
    public List<FilterItem> getItems(StoreFilter filter) {
        List<FilterItem> items = new ArrayList<>();

        items.add(new FilterItem(PromoFilterSelector.AWARD_TYPE.nameRes));
        // The "all" row has no value code and is checked only while its section has no condition
        // set.
        items.add(new FilterItem(PromoFilterSelector.AWARD_TYPE.selectorValue,
                null, isUnset(filter, PromoFilterSelector.AWARD_TYPE.selectorValue), R.string.all_service_types));

        List<String> priceReductions = new ArrayList<>();
        priceReductions.add(PromoAwardType.PRICE_REDUCTION.filterValue);
        priceReductions.add(PromoAwardType.PERCENT_REDUCTION.filterValue);
        // One row carries both price reduction codes as its value list, while its checked state is
        // read from the PRICE_REDUCTION code alone.
        items.add(FilterItem.createRow(PromoFilterSelector.AWARD_TYPE.selectorValue,
                priceReductions,
                containsFilter(filter, PromoFilterSelector.AWARD_TYPE.selectorValue, PromoAwardType.PRICE_REDUCTION.filterValue),
                PromoAwardType.PRICE_REDUCTION.nameRes));

        items.add(new FilterItem(PromoFilterSelector.AWARD_TYPE.selectorValue,
                PromoAwardType.POINTS.filterValue,
                containsFilter(filter, PromoFilterSelector.AWARD_TYPE.selectorValue, PromoAwardType.POINTS.filterValue),
                PromoAwardType.POINTS.nameRes));

        List<String> freeItems = new ArrayList<>();
        freeItems.add(PromoAwardType.FREE_ITEMS.filterValue);
        freeItems.add(PromoAwardType.FREE_ITEMS_TO_CHOOSE.filterValue);
        // Same pairing for the two free item codes, checked by the FREE_ITEMS code only.
        items.add(FilterItem.createRow(PromoFilterSelector.AWARD_TYPE.selectorValue,
                freeItems,
                containsFilter(filter, PromoFilterSelector.AWARD_TYPE.selectorValue, PromoAwardType.FREE_ITEMS.filterValue),
                PromoAwardType.FREE_ITEMS.nameRes));

        items.add(new FilterItem(PromoFilterSelector.OPENING_TIME.nameRes));
        // Its checked state comes from the filter's opening time flag, not from a condition.
        items.add(new FilterItem(PromoFilterSelector.OPENING_TIME.selectorValue,
                null, isOpenFilter(filter), true, R.string.show_only_open));

        items.add(new FilterItem(PromoFilterSelector.SERVICE_TYPES.nameRes));
        items.add(new FilterItem(PromoFilterSelector.SERVICE_TYPES.selectorValue,
                null, isUnset(filter, PromoFilterSelector.SERVICE_TYPES.selectorValue), R.string.all_service_types));
        items.add(new FilterItem(PromoFilterSelector.SERVICE_TYPES.selectorValue,
                OrderType.TAKE_OUT.filterValue,
                containsFilter(filter, PromoFilterSelector.SERVICE_TYPES.selectorValue, OrderType.TAKE_OUT.filterValue), OrderType.TAKE_OUT.nameRes));
        items.add(new FilterItem(PromoFilterSelector.SERVICE_TYPES.selectorValue,
                OrderType.DELIVERY.filterValue,
                containsFilter(filter, PromoFilterSelector.SERVICE_TYPES.selectorValue, OrderType.DELIVERY.filterValue), OrderType.DELIVERY.nameRes));
        items.add(new FilterItem(PromoFilterSelector.SERVICE_TYPES.selectorValue,
                OrderType.DINE_IN.filterValue,
                containsFilter(filter, PromoFilterSelector.SERVICE_TYPES.selectorValue, OrderType.DINE_IN.filterValue), OrderType.DINE_IN.nameRes));
        return items;
    }

    @Override
    public boolean isItemChecked(StoreFilter filter, FilterItem item) {

        // The opening time row is handled before every other check and only flips the filter's
        // flag to the opposite of item.selected, returning false.
        if (item.title.equals(PromoFilterSelector.OPENING_TIME.selectorValue)) {
            filter.setOpeningTimeEnabled(!item.selected);
            return false;
        }

        // A disabled row leaves the filter untouched and returns true.
        if (!item.enabled)
            return true;

        if (item.visible) {

            // All values of a grouped row are OR-joined, the last one closes the group with AND
            FilterClause.FilterJoin joinType = FilterClause.FilterJoin.OR;
            List<FilterCondition> conditions = new ArrayList<>();

            String categoryId;

            // Example: values "1" and "2" under AwardType yield ("1", OR) then ("2", AND); a
            // single value yields one AND condition, and an empty list passes no conditions on.
            Iterator<String> iterator = item.values.iterator();
            while (iterator.hasNext()) {
                categoryId = iterator.next();
                if (!iterator.hasNext())
                    joinType = FilterClause.FilterJoin.AND;

                conditions.add(new FilterCondition(categoryId,
                        item.title,
                        FilterClause.ComparisonOperator.EQUALS,
                        joinType,
                        item.filterValue));
            }

            // The row's conditions go over together as one list keyed by item.title, not added one
            // at a time.
            filter.replaceConditions(item.title, conditions);

        } else {
            // A row without a subtitle is the "all" row of its section, so a tap calls
            // removeConditionsByKey for its key.
            if (item.subtitle == null) {
                filter.removeConditionsByKey(item.title);

            } else {
                // For a checked row, an unselected state adds its condition and a selected state
                // calls removeConditionsByKey; both paths return false, unlike the unchecked path
                // below.
                if (item.checked) {
                    if (!item.selected) {
                        filter.addCondition(new FilterCondition(item.subtitle,
                                item.title,
                                FilterClause.ComparisonOperator.EQUALS,
                                FilterClause.FilterJoin.AND,
                                item.filterValue));

                    } else {
                        filter.removeConditionsByKey(item.title);
                    }

                    return false;

                }

                // An unchecked row adds one AND-joined equality condition on item.subtitle under
                // its key, then falls through to return true.
                filter.addCondition(new FilterCondition(item.subtitle,
                        item.title,
                        FilterClause.ComparisonOperator.EQUALS,
                        FilterClause.FilterJoin.AND,
                        item.filterValue));
            }
        }

        return true;
    }
}
