/*
 * Wraps the filtered search payload: a results list of promos with their tenant, and a count that
 * is boxed and may be null.
 */
package com.mirotra.customer.core.promo.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.promo.network.model.PromoWithTenant;

import java.util.List;

public class FilteredPromosResponse extends ApiResponse<FilteredPromosResponse.FilteredPromosPayload> {
    //region Payload

    public static class FilteredPromosPayload {
        @SerializedName("count")
        public Integer count;
        @SerializedName("results")
        public List<PromoWithTenant> results;
    }

    //endregion
}
