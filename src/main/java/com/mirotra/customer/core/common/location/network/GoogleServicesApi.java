/*
 * Retrofit interface for reverse geocoding through the Google Geocoding web service.
 */
package com.mirotra.customer.core.common.location.network;

import com.mirotra.customer.core.common.location.network.response.GeocodeResults;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GoogleServicesApi {
    String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json";

    /**
     * An absolute URL in the annotation makes Retrofit ignore the client's base URL. The key,
     * language and latlng values are sent as query-string parameters even though the method is
     * POST.
     */
    @POST(GEOCODE_URL)
    Call<GeocodeResults> reverseGeocoder(@Query("key") String key,
                                               @Query("language") String language,
                                               @Query("latlng") String latlng);

}
