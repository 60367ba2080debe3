package com.mirotra.customer.core.common.network;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.common.network.CustomerAppSettings;

import i.i_2;

/**
 * Source of the customer app settings as a single asynchronous value.
 */
public interface AppSettingsSource {

    i_2<ApiResponse<CustomerAppSettings>> getCustomerAppSettings();
}
