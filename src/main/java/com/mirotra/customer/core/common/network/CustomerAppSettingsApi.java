/*
 * Retrofit declaration of a GET to global/GetCustomerAppSettings, relative to the base URL,
 * returning settings inside ApiResponse.
 */
package com.mirotra.customer.core.common.network;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.common.network.CustomerAppSettings;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CustomerAppSettingsApi {

    @GET("global/GetCustomerAppSettings") Call<ApiResponse<CustomerAppSettings>> getCustomerAppSettings();
}
