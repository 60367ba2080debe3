/*
 * Paging and sorting request body whose filter and sort lists start empty and ready for additions;
 * both constructors add a sort on the Created field.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListQuery {

    @SerializedName(value = "sortFilters")
    public List<DistanceFilter> sortFilters = new ArrayList<>();

    @SerializedName(value = "filters")
    public List<FilterClause> filters = new ArrayList<>();

    @SerializedName(value = "skip")
    public Integer skip;
    @SerializedName(value = "take")
    public Integer take;
    @SerializedName(value = "count")
    public Boolean count;

    /**
     * Defaults to the first 20 records and leaves count null.
     */
    public ListQuery() {
        this.skip = 0;
        this.take = 20;
        DistanceFilter distanceFilter = new DistanceFilter("Created", true);
        sortFilters.add(distanceFilter);
    }

    /**
     * Sets count to true, unlike the no-argument constructor.
     */
    public ListQuery(Integer skip, Integer take) {
        this.skip = skip;
        this.take = take;
        this.count = true;
        DistanceFilter distanceFilter = new DistanceFilter("Created", true);
        sortFilters.add(distanceFilter);
    }
}
