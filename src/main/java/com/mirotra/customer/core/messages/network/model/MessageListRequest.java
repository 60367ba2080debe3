/*
 * Request body for the filtered message query: skip and take for paging, a boolean sent under the
 * "count" key, and lists holding one sort filter and one filter condition.
 */
package com.mirotra.customer.core.messages.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.DistanceFilter;
import com.mirotra.customer.core.store.network.model.FilterCondition;

import java.util.ArrayList;
import java.util.List;

public class MessageListRequest
{
    @SerializedName("skip")
    public Integer skip;
    @SerializedName("take")
    public Integer take;
    @SerializedName("sortFilters")
    public List<DistanceFilter> sortFilters;
    @SerializedName("count")
    public boolean withCount;

    @SerializedName("filters")
    List<FilterCondition> filters;

    /**
     * Each list is created with exactly one element, the argument given, even when that argument
     * is null. The int paging values are boxed into Integer fields.
     */
    public MessageListRequest(int skip, int take, boolean withCount, DistanceFilter distanceFilter, FilterCondition filterCondition) {
        this.skip = skip;
        this.take = take;
        this.withCount = withCount;

        sortFilters = new ArrayList<>();
        sortFilters.add(distanceFilter);

        this.filters = new ArrayList<>();
        filters.add(filterCondition);
    }
}
