package com.mirotra.customer.core.store.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.store.network.model.StoreDetails;

/**
 * The payload is the full record of one store.
 */
public class StoreResponse extends ApiResponse<StoreDetails> {
}
