/*
 * Wraps the settings API call in RequestExecutor.execute, so every subscriber gets a fresh request
 * and error envelopes arrive as errors, not results.
 */
package com.mirotra.customer.core.common.network;

import app.common.utils.ApiLocator;
import app.network.response.ApiResponse;

import rx.Single;

/**
 * Loads the customer app settings from the server on each subscription.
 */
public class AppSettingsSourceImpl implements AppSettingsSource {

    @Override
    public Single<ApiResponse<CustomerAppSettings>> getCustomerAppSettings() {
        return RequestExecutor.execute(() -> ApiLocator.getCustomerAppSettingsApi().getCustomerAppSettings());
    }
}
