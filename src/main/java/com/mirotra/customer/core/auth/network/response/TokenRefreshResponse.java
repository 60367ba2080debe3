/*
 * ApiResponse whose result is deserialized as AuthTokens, without AuthTokensResponse's token
 * check.
 */
package com.mirotra.customer.core.auth.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.auth.network.model.AuthTokens;

public class TokenRefreshResponse extends ApiResponse<AuthTokens> {
}
