/*
 * Turns a StoreFilter into the ordered rows of a filter screen and writes a tapped row back into
 * that filter. getItems emits a show section (open-now switch, plus a favorite switch when logged
 * in), an optional promo section for a store condition and a service-type section. It then adds a
 * distance slider when the filter has a location, followed by a sort section. Each row's selected
 * state comes from helpers that read the filter. isItemChecked picks its branch from the title,
 * enabled, subtitle and checked fields that getItems set, and both methods share the cached store
 * condition.
 */
package app.filter.view;

import android.text.TextUtils;

import app.store.model.StoreFilter;
import app.store.model.StoreFilterSelector;
import app.ui.filter.FilterAdapter.ItemsProvider;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.store.network.model.DistanceFilter;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterClause.ComparisonOperator;
import com.mirotra.customer.core.store.network.model.FilterClause.FilterJoin;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

public class FilterItemProvider implements ItemsProvider {
    /**
     * Taken from the filter on the first getItems call that finds a STORE_ID condition. After that
     * it is reused there and in isItemChecked, whatever the filter holds later. A null result is
     * retried on the next call.
     */
    private FilterCondition storeCondition;
    /**
     * True only when a FAVORITE clause exists with the EQUALS operator; a missing clause or any
     * other operator gives false.
     */
    private Boolean isFavorite(final StoreFilter filter) {
        final FilterClause cancellation = filter.findCondition(StoreFilterSelector.FAVORITE);
        return null != cancellation && cancellation.operator == ComparisonOperator.EQUALS;
    }

    /**
     * True when there is no clause for the key or its value is null, which is what selects the
     * all-service-types row.
     */
    private Boolean isUnset(final StoreFilter filter, final String select) {
        final FilterClause condition = filter.findConditionByKey(select);
        return null == condition || null == condition.value;
    }

    /**
     * Any non-null clause for the key that matches the value counts; an empty list gives false.
     */
    private Boolean hasMatchingValue(final StoreFilter filter, final String key, final String value) {
        final List<FilterClause> conditions = filter.getConditionsFor(key);
        for (final FilterClause condition: conditions) {
            if (null != condition && condition.matches(value)) return true;
        }
        return false;
    }

    private Boolean isOpeningTimeEnabled(final StoreFilter filter) {
        return filter.isOpeningTimeEnabled();
    }

    /**
     * Only the first sort order counts, compared ignoring case. With no sort orders the answer is
     * false.
     */
    private Boolean isSortedBy(final StoreFilter filter, final String key) {
        final List<DistanceFilter> orders = filter.getSortOrders();
        return !orders.isEmpty() ? orders.get(0).key.equalsIgnoreCase(key) :
            false;
    }

    @Override
    public List<FilterItem> getItems(final StoreFilter filter) {
        final List<FilterItem> items = new ArrayList<>();

        items.add(new FilterItem(R.string.filter_show_label));

        // Built as a SWITCH with a null subtitle; isItemChecked catches it by title before any
        // other branch.
        items.add(new FilterItem(StoreFilterSelector.OPENING_TIME.selectorValue, null,
            isOpeningTimeEnabled(filter), true, R.string.show_only_open));

        if (PosAccount.isLogged()) {
            // The subtitle "1" becomes the condition value when this switch is turned on.
            items.add(new FilterItem(StoreFilterSelector.FAVORITE.selectorValue, "1",
                isFavorite(filter), true, R.string.show_only_favorite));
        }

        if (null == storeCondition)
            storeCondition = filter.toConditionByKey(StoreFilterSelector.STORE_ID.selectorValue);

        // An empty filterValue hides the whole promo section, header included.
        if (null != storeCondition && !TextUtils.isEmpty(storeCondition.filterValue)) {
            items.add(new FilterItem(R.string.promo_filter_title));
            final String selector = storeCondition.key;
            final String subtitle = String.valueOf(storeCondition.value);
            // Built with filterValue rather than a position, so this switch's position is 0. It is
            // selected whenever the filter currently holds any condition for the key.
            items.add(new FilterItem(selector, subtitle,
                null != filter.findConditionByKey(selector), true, storeCondition.filterValue));
        }

        items.add(new FilterItem(StoreFilterSelector.SERVICE_TYPES.nameRes));

        // The all row has a null subtitle, so tapping it clears every service-type condition. Each
        // order-type row carries its filterValue as subtitle, which becomes an EQUALS condition
        // when tapped.
        items.add(new FilterItem(
            StoreFilterSelector.SERVICE_TYPES.selectorValue,
            null,
            isUnset(filter, StoreFilterSelector.SERVICE_TYPES.selectorValue),
            R.string.all_service_types));
        items.add(new FilterItem(
            StoreFilterSelector.SERVICE_TYPES.selectorValue,
            OrderDto.OrderType.TAKE_OUT.filterValue,
            hasMatchingValue(filter, StoreFilterSelector.SERVICE_TYPES.selectorValue, OrderDto.OrderType.TAKE_OUT.filterValue),
            OrderDto.OrderType.TAKE_OUT.nameRes));
        items.add(new FilterItem(
            StoreFilterSelector.SERVICE_TYPES.selectorValue,
            OrderDto.OrderType.DELIVERY.filterValue,
            hasMatchingValue(filter, StoreFilterSelector.SERVICE_TYPES.selectorValue, OrderDto.OrderType.DELIVERY.filterValue),
            OrderDto.OrderType.DELIVERY.nameRes));
        items.add(new FilterItem(
            StoreFilterSelector.SERVICE_TYPES.selectorValue,
            OrderDto.OrderType.DINE_IN.filterValue,
            hasMatchingValue(filter, StoreFilterSelector.SERVICE_TYPES.selectorValue, OrderDto.OrderType.DINE_IN.filterValue),
            OrderDto.OrderType.DINE_IN.nameRes));

        // Both distance rows need a location; without one, neither the slider nor the distance
        // sort appears.
        if (null != filter.getLocation()) {
            items.add(FilterItem.createSlider(StoreFilterSelector.DISTANCE.selectorValue,
                R.string.store_filter_selector_distance));
        }

        items.add(new FilterItem(R.string.browseFilterSortByLabel));
        // Sort rows are built disabled, which is how isItemChecked tells them apart. Rating passes
        // negate true and distance passes false.
        items.add(new FilterItem(StoreFilterSelector.RATING.selectorValue, true,
            isSortedBy(filter, StoreFilterSelector.RATING.selectorValue), StoreFilterSelector.RATING.nameRes));

        if (null != filter.getLocation()) {
            items.add(new FilterItem(StoreFilterSelector.DISTANCE.selectorValue, false,
                isSortedBy(filter, StoreFilterSelector.DISTANCE.selectorValue), StoreFilterSelector.DISTANCE.nameRes));
        }

        return items;
    }

    @Override
    public boolean isItemChecked(final StoreFilter filter, final FilterItem item) {
        // Checked first because the opening-time switch is enabled with a null subtitle and would
        // otherwise fall into the clear-conditions branch. It toggles from the row's previous
        // selected value.
        if (item.title.equals(StoreFilterSelector.OPENING_TIME.selectorValue)) {
            filter.setOpeningTimeEnabled(!item.selected);
            return false;
        }
        // Enabled rows edit conditions. A null subtitle (all service types, or the slider) clears
        // every condition for the title and returns true.
        if (item.enabled) {
            if (item.subtitle == null) {
                filter.removeConditionsByKey(item.title);
            } else {
                if (item.checked) {
                    // A switch adds its condition when it was off (the store row its cached one)
                    // and drops every condition for its key when it was on.
                    if (!item.selected) {
                        filter.addCondition(null != storeCondition && item.title.equals(storeCondition.key)
                            ? storeCondition.toCondition() : new FilterCondition(item.subtitle, item.title,
                            ComparisonOperator.EQUALS, FilterJoin.AND, item.filterValue));
                    } else {
                        filter.removeConditionsByKey(item.title);
                    }
                    return false;
                } else {
                    // Plain enabled rows such as an order type add an EQUALS, AND condition. For
                    // example, the delivery row passes DELIVERY.filterValue as subtitle, the
                    // service-types selector as title and a null filterValue.
                    filter.addCondition(new FilterCondition(item.subtitle,
                        item.title, ComparisonOperator.EQUALS, FilterJoin.AND, item.filterValue));
                }
            }
        } else {
            // Disabled rows are the sort rows: title names the sort key and negate is passed along
            // with it.
            filter.setSortOrder(new DistanceFilter(item.title, item.negate));
            return true;
        }
        return true;
    }
}
