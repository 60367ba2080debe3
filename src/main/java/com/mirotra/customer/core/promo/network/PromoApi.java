/*
 * Declares three promo HTTP calls for Retrofit: a POST that sends a filter body, and two GETs for
 * one promo's details and for the user's personal promos. Both GETs pass the token in an Auth
 * header. Paths are relative to the base URL of the Retrofit instance that builds this interface.
 */
package com.mirotra.customer.core.promo.network;

import com.mirotra.customer.core.promo.network.model.FilteredPromosRequest;
import com.mirotra.customer.core.promo.network.response.FilteredPromosResponse;
import com.mirotra.customer.core.promo.network.response.PersonalPromosResponse;
import com.mirotra.customer.core.promo.network.response.PromoDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PromoApi {
    @POST("Promo/GetFiltered")
    Call<FilteredPromosResponse> getFilteredPromos(@Body FilteredPromosRequest body);

    /**
     * promoId is sent in the query string under the name promoId.
     */
    @GET("Promo/Get")
    Call<PromoDetailsResponse> getPromoDetails(@Query("promoId") String promoId, @Header("Auth") String authToken);

    @GET("Promo/GetPersonal")
    Call<PersonalPromosResponse> getPersonalPromos(@Header("Auth") String authToken);
}
