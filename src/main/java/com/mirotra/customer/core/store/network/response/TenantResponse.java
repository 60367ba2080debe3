package com.mirotra.customer.core.store.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.store.network.model.Store2;

/**
 * The payload is the tenant found by its alias, with its regions.
 */
public class TenantResponse extends ApiResponse<Store2> {
}
