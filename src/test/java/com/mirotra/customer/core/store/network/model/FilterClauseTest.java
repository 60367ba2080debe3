package com.mirotra.customer.core.store.network.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.model.FilterClause.ComparisonOperator;
import com.mirotra.customer.core.store.network.model.FilterClause.FilterJoin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.store.model.StoreFilter;
import app.store.model.StoreFilterSelector;
import app.store.model.StoreListFilter;
import launcher.Host;

/** Filter conditions: how they match and compare, how a store filter holds them and how the query sends them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FilterClauseTest {
    /**
     * Taken from the selector, so the test uses whatever key the app itself sends for service
     * types.
     */
    static final String SERVICE_TYPE = StoreFilterSelector.SERVICE_TYPES.selectorValue;

    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void conditionsMatchCollectionItemsAndCompareByEveryField() {
        // A WHERE_IN condition over a list with a null inside it. hasValue and matches look at
        // each item, so "4" and "1" match. The text "null" does not match the null item, and the
        // list's own text "[1, null, 4]" matches nothing.
        FilterCondition serviceTypes = new FilterCondition(Arrays.asList("1", null, "4"), SERVICE_TYPE, ComparisonOperator.WHERE_IN, FilterJoin.AND);
        assertTrue(serviceTypes.hasValue("4"));
        assertTrue(serviceTypes.matches("1"));
        assertFalse(serviceTypes.hasValue("3"));
        assertFalse(serviceTypes.hasValue("null"));
        assertFalse(serviceTypes.hasValue("[1, null, 4]"));
        // A single number is compared by its text, so the value 5 matches "5" and not "4".
        FilterCondition rating = new FilterCondition(5, "Rating", ComparisonOperator.EQUALS, FilterJoin.OR);
        assertTrue(rating.hasValue("5"));
        assertFalse(rating.hasValue("4"));
        // An EXISTS condition carries no value, and even "null" does not match it.
        assertFalse(new FilterCondition("Name", ComparisonOperator.EXISTS, FilterJoin.AND).hasValue("null"));

        FilterCondition labelled = new FilterCondition("4", SERVICE_TYPE, ComparisonOperator.EQUALS, FilterJoin.AND, "Delivery");
        // getCondition gives a new object that is equal to this one and has the same hash. Each of
        // the five conditions below changes one of label, join, operator, value or key, and each
        // change makes the conditions unequal.
        FilterCondition copy = labelled.getCondition();
        assertNotSame(labelled, copy);
        assertEquals(labelled, copy);
        assertEquals(labelled.hashCode(), copy.hashCode());
        assertNotEquals(labelled, new FilterCondition("4", SERVICE_TYPE, ComparisonOperator.EQUALS, FilterJoin.AND, "Take out"));
        assertNotEquals(labelled, new FilterCondition("4", SERVICE_TYPE, ComparisonOperator.EQUALS, FilterJoin.OR, "Delivery"));
        assertNotEquals(labelled, new FilterCondition("4", SERVICE_TYPE, ComparisonOperator.CONTAINS, FilterJoin.AND, "Delivery"));
        assertNotEquals(labelled, new FilterCondition("3", SERVICE_TYPE, ComparisonOperator.EQUALS, FilterJoin.AND, "Delivery"));
        assertNotEquals(labelled, new FilterCondition("4", "BusinessType", ComparisonOperator.EQUALS, FilterJoin.AND, "Delivery"));
    }

    @Test
    public void storeFilterHoldsOneConditionPerKeyAndCountsTheVisibleOnes() {
        StoreListFilter filter = new StoreListFilter();
        // Both conditions use the key Name, and the second replaces the first. The filter ends
        // with Name, City and the favorite flag, three in all, and Name holds "arbat".
        filter.addCondition(new FilterCondition("pizza", "Name", ComparisonOperator.CONTAINS, FilterJoin.AND));
        filter.addCondition(new FilterCondition("arbat", "Name", ComparisonOperator.CONTAINS, FilterJoin.AND));
        filter.addCondition(new FilterCondition("Moscow", "City", ComparisonOperator.EQUALS, FilterJoin.AND));
        filter.addCondition(new FilterCondition(true, StoreFilterSelector.FAVORITE.selectorValue, ComparisonOperator.EQUALS, FilterJoin.AND));

        assertEquals(3, filter.getConditions().size());
        assertEquals("arbat", filter.findConditionByKey("Name").value);
        assertEquals(Collections.singletonList(filter.findConditionByKey("City")), filter.getConditionsFor("City"));
        // getConditionCount gives 1 although three conditions are held, and a changed distance
        // adds one, giving 2. The test picks 20 or 10, whichever differs from the default, so the
        // distance always changes.
        assertEquals(1, filter.getConditionCount());
        int defaultDistance = filter.getDistance();
        filter.setDistance(defaultDistance == 10 ? 20 : 10);
        assertEquals(2, filter.getConditionCount());

        // A second filter with the same distance and conditions is equal and hashes alike.
        // replaceConditions is given "CITY" while the new condition's key is "City". Afterwards
        // the City condition holds Kazan, so the two filters no longer compare equal.
        StoreListFilter same = new StoreListFilter();
        same.setDistance(filter.getDistance());
        same.setConditions(filter.getConditions());
        assertEquals(filter, same);
        assertEquals(filter.hashCode(), same.hashCode());
        same.replaceConditions("CITY", Collections.singletonList(new FilterCondition("Kazan", "City", ComparisonOperator.EQUALS, FilterJoin.AND)));
        assertEquals("Kazan", same.findConditionByKey("City").value);
        assertNotEquals(filter, same);

        // Turning opening time on adds one condition, from 3 to 4, and turning it off takes it
        // away again.
        filter.setOpeningTimeEnabled(true);
        assertEquals(4, filter.getConditions().size());
        filter.setOpeningTimeEnabled(false);
        assertEquals(3, filter.getConditions().size());
    }

    @Test
    public void nearbyStoresQuerySendsFiltersSortOrderAndPage() {
        // The filter has a location, the maximum distance, one service-type condition, opening
        // time on and a descending distance sort. It is serialized into a query for skip 20 and
        // take 10, then parsed back as JSON so the test can read single fields.
        StoreFilter filter = new StoreListFilter();
        filter.setLocation(new PosLocation(55.75, 37.61));
        filter.setDistance(StoreFilter.MAX_DISTANCE);
        filter.addCondition(new FilterCondition(Arrays.asList("4"), SERVICE_TYPE, ComparisonOperator.WHERE_IN, FilterJoin.OR));
        filter.setOpeningTimeEnabled(true);
        filter.setSortOrder(new DistanceFilter("Distance", true));

        JsonObject query = JsonParser.parseString(JsonUtils.toJson(new NearbyStoresQuery(filter, 20, 10))).getAsJsonObject();

        assertEquals(55.75, query.get("latitude").getAsDouble(), 0);
        assertEquals(37.61, query.get("longitude").getAsDouble(), 0);
        assertEquals(100000000L, query.get("maxDistance").getAsLong());
        assertEquals(20, query.get("skip").getAsInt());
        assertEquals(10, query.get("take").getAsInt());
        JsonArray filters = query.getAsJsonArray("filters");
        // The two filters come out in the order they were added. The service type comes first,
        // with its list value as a JSON array and its operator and join by enum name. The
        // opening-time condition follows, and its value is a time in the form
        // yyyy-MM-ddTHH:mm:ssZ.
        assertEquals(2, filters.size());
        JsonObject serviceTypes = filters.get(0).getAsJsonObject();
        assertEquals(SERVICE_TYPE, serviceTypes.get("key").getAsString());
        assertEquals("[\"4\"]", serviceTypes.get("value").toString());
        assertEquals("WHERE_IN", serviceTypes.get("operator").getAsString());
        assertEquals("OR", serviceTypes.get("join").getAsString());
        JsonObject openNow = filters.get(1).getAsJsonObject();
        assertEquals(StoreFilterSelector.OPENING_TIME.selectorValue, openNow.get("key").getAsString());
        assertTrue(openNow.get("value").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        // The sort goes into its own sortFilters array, and descending is true from the
        // DistanceFilter's second argument.
        JsonObject sort = query.getAsJsonArray("sortFilters").get(0).getAsJsonObject();
        assertEquals("Distance", sort.get("key").getAsString());
        assertTrue(sort.get("descending").getAsBoolean());

        List<FilterCondition> held = filter.getConditions();
        // A query built from a bare filter without page arguments leaves out skip, take and the
        // location, and sends an empty filters array.
        JsonObject firstPage = JsonParser.parseString(JsonUtils.toJson(new NearbyStoresQuery(new StoreListFilter()))).getAsJsonObject();
        // Each read stamps the opening-time condition anew, so only the other conditions compare equal.
        List<FilterCondition> after = filter.getConditions();
        assertEquals(held.size(), after.size());
        assertEquals(held.get(0), after.get(0));
        assertEquals(held.get(1).key, after.get(1).key);
        assertFalse(firstPage.has("skip"));
        assertFalse(firstPage.has("take"));
        assertFalse(firstPage.has("latitude"));
        assertEquals(0, firstPage.getAsJsonArray("filters").size());
    }
}
