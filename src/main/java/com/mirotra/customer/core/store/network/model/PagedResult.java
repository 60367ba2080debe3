/*
 * Gson page wrapper; count is read from JSON, not derived from results.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagedResult<T> {

    @SerializedName("results")
    public List<T> results;

    @SerializedName("count")
    public int count;
}
