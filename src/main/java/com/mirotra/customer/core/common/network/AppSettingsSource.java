/*
 * Provides customer app settings as a Single of the wrapped API response.
 */
package com.mirotra.customer.core.common.network;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.common.network.CustomerAppSettings;

import rx.Single;

public interface AppSettingsSource {

    Single<ApiResponse<CustomerAppSettings>> getCustomerAppSettings();
}
