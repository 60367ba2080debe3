/*
 * Raw ApiResponse subtype used where no typed result is declared.
 */
package com.mirotra.customer.core.auth.network.response;

import app.network.response.ApiResponse;

public class EmptyResponse extends ApiResponse {
}
