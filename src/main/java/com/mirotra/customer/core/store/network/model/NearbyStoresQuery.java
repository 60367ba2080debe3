/*
 * Request body for a nearby-stores search, filled from a StoreFilter's location, localized
 * distance, conditions and sort orders.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import app.config.AppConfig;
import app.store.model.StoreFilter;
import app.store.model.StoreFilterSelector;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearbyStoresQuery {

    @SerializedName(value = "latitude")
    public Double latitude;

    @SerializedName(value = "longitude")
    public Double longitude;

    @SerializedName(value = "filters")
    List<? extends FilterClause> filters;

    @SerializedName(value = "sortFilters")
    public List<DistanceFilter> sortFilters;

    @SerializedName(value = "maxDistance")
    public Long maxDistance;

    @SerializedName(value = "skip")
    public Integer skip;
    @SerializedName(value = "take")
    public Integer take;

    public NearbyStoresQuery(StoreFilter filter) {
        // Without a location both coordinates stay null.
        latitude = filter.getLocation() != null ? filter.getLocation().getLatitude() : null;
        longitude = filter.getLocation() != null ? filter.getLocation().getLongitude() : null;
        maxDistance = filter.getLocalizedDistance();

        // When OPTIONAL_SECRET is non-empty, an AND-joined equality condition on the partner id
        // selector is appended to the list returned by getConditions, so that list must support
        // add.
        List<FilterCondition> filters = filter.getConditions();
        if (!TextUtils.isEmpty(AppConfig.OPTIONAL_SECRET)) {
            filters.add(new FilterCondition(AppConfig.OPTIONAL_SECRET, StoreFilterSelector.PARTNER_ID.selectorValue, FilterClause.ComparisonOperator.EQUALS, FilterClause.FilterJoin.AND));
        }
        this.filters = filters;
        this.sortFilters = filter.getSortOrders();
    }


    /**
     * Runs the filter constructor first, then sets paging; the one-argument form leaves skip and
     * take null.
     */
    public NearbyStoresQuery(StoreFilter filter, int skip, int take) {
        this(filter);
        this.skip = skip;
        this.take = take;
    }
}
