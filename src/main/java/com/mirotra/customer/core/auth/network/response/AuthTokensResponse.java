/*
 * API response whose result is an AuthTokens pair.
 */
package com.mirotra.customer.core.auth.network.response;

import android.text.TextUtils;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.auth.network.model.AuthTokens;

public class AuthTokensResponse extends ApiResponse<AuthTokens> {
	/**
	 * True only when a result exists and both the access and refresh tokens are non-null and
	 * non-empty.
	 */
	public boolean hasTokens() {
		return result != null && !TextUtils.isEmpty(result.accessToken) && !TextUtils.isEmpty(result.refreshToken);
	}
}
