package com.mirotra.customer.core.common.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.auth.network.model.ValueWrapper;

/**
 * Envelope whose result is a single value, sent as {"value": ...}.
 */
public class DataResponse<T> extends ApiResponse<ValueWrapper<T>> {
}
