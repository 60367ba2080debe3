/*
 * Wraps the personal promos payload, which is a single results list of PromoAward entries and,
 * unlike the filtered response, has no count field.
 */
package com.mirotra.customer.core.promo.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.promo.network.model.PromoAward;

import java.util.List;

public class PersonalPromosResponse extends ApiResponse<PersonalPromosResponse.PersonalPromosPayload> {
    //region Payload

    public static class PersonalPromosPayload {
        @SerializedName("results")
        public List<PromoAward> results;
    }

    //endregion
}
