/*
 * Builds the JSON body for the filtered promo search from a StoreFilter. Location, localized
 * distance, conditions and sort orders are copied across, and an extra partner condition is added
 * when AppConfig.OPTIONAL_SECRET is non-empty. The second constructor adds paging values and a
 * count flag on top of that mapping.
 */
package com.mirotra.customer.core.promo.network.model;

import android.text.TextUtils;

import app.config.AppConfig;
import app.store.model.StoreFilter;
import app.store.model.StoreFilterSelector;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.DistanceFilter;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;

import java.util.List;

public class FilteredPromosRequest {
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("longitude")
    public Double longitude;
    @SerializedName("maxDistance")
    public Long maxDistance;
    @SerializedName("filters")
    List<? extends FilterClause> filters;
    @SerializedName("sortFilters")
    public List<DistanceFilter> sortFilters;
    @SerializedName("skip")
    public Integer skip;
    @SerializedName("take")
    public Integer take;
    /**
     * Primitive, so the one-argument constructor sends false here, while skip and take stay null.
     */
    @SerializedName("count")
    public boolean withCount;

    public FilteredPromosRequest(StoreFilter filter) {
        // With no location both coordinates stay null rather than zero.
        latitude = filter.getLocation() != null ? filter.getLocation().getLatitude() : null;
        longitude = filter.getLocation() != null ? filter.getLocation().getLongitude() : null;
        maxDistance = filter.getLocalizedDistance();
        List<FilterCondition> conditions = filter.getConditions();
        // Limit results to the configured partner, if one is set
        if (!TextUtils.isEmpty(AppConfig.OPTIONAL_SECRET)) {
            // The condition is appended to the same list object that getConditions returned, using
            // EQUALS on the partner id selector joined with AND, and that list is then sent as
            // filters.
            conditions.add(new FilterCondition(AppConfig.OPTIONAL_SECRET, StoreFilterSelector.PARTNER_ID.selectorValue, FilterClause.ComparisonOperator.EQUALS, FilterClause.FilterJoin.AND));
        }
        this.filters = conditions;
        this.sortFilters = filter.getSortOrders();
    }

    public FilteredPromosRequest(StoreFilter filter, int skip, int take, boolean withCount) {
        // Runs the full filter mapping first, then overwrites only the three paging fields; for
        // example, skip 20 and take 10 send those numbers as given.
        this(filter);
        this.skip = skip;
        this.take = take;
        this.withCount = withCount;
    }
}
