/*
 * Gson envelope for a single-result response: a status plus one result under the "result" key.
 */
package com.mirotra.customer.core.common.location.network.response;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.location.network.model.GeocodeResult;

public class GeocodeResponse {

    @SerializedName("status")
    public ResponseStatus status;

    @SerializedName("result")
    public GeocodeResult result;

    public enum ResponseStatus {
        OK,
        UNKNOWN_ERROR,
        ZERO_RESULTS,
        OVER_QUERY_LIMIT,
        REQUEST_DENIED,
        INVALID_REQUEST,
        NOT_FOUND;
    }
}
