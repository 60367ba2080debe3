/*
 * Gson envelope for the list-form response returned by reverseGeocoder: the status plus results in
 * response order, sharing the status enum with GeocodeResponse.
 */
package com.mirotra.customer.core.common.location.network.response;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.location.network.model.GeocodeResult;

import java.util.List;

public class GeocodeResults {
    @SerializedName("status")
    public GeocodeResponse.ResponseStatus status;

    @SerializedName("results")
    public List<GeocodeResult> results;
}
