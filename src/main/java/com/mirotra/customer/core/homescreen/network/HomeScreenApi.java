/*
 * Retrofit declarations for fetching the home screen, with or without the customer's coordinates.
 */
package com.mirotra.customer.core.homescreen.network;

import com.mirotra.customer.core.homescreen.network.response.HomeScreenResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Home screen endpoint. With a location the server can fill the stores block with the nearest
 * store.
 */
public interface HomeScreenApi {

    @GET("HomeScreen/Get")
    Call<HomeScreenResponse> getHomeScreen(@Header("Auth") String authToken);

    /**
     * The coordinates are sent as query strings, and Retrofit leaves out any query parameter whose
     * value is null.
     */
    @GET("HomeScreen/Get")
    Call<HomeScreenResponse> getHomeScreen(
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Header("Auth") String authToken
    );
}
