/*
 * OkHttp authenticator that, on a 401, runs a blocking token refresh on the calling thread. It
 * returns the same request with the new token in the Auth header, or null to let the 401 through
 * to the caller. It refreshes only for requests to the configured API hosts that carried a token
 * and were neither already retried nor the logout call.
 */
package com.mirotra.customer.core.common.network.headers;

import android.text.TextUtils;

import app.common.util.AppLogger;

import com.mirotra.customer.core.auth.network.response.TokenRefreshResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.interceptors.AuthorizationInterceptor;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import java.io.IOException;
import java.util.Objects;

/**
 * Answers an HTTP 401 from an API host by refreshing the auth token once and retrying the request
 * with the new token. The retried request carries REFRESH_TAG, which AuthRefreshInterceptor and
 * this class use to never refresh for it again.
 */
public class RequestHeaders implements Authenticator {

    public static final String REFRESH_TAG = "auth_refresh";

    private static final String LOG_TAG = "RequestHeaders";

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // The checks below compare the logout path in lower case on both sides, so any casing of
        // it matches.
        Request request = response.request();
        // Null tells OkHttp to give up: the request was already retried, carried no token, went to
        // another host, or was the logout call.
        if (Objects.equals(request.tag(), REFRESH_TAG)
                || (TextUtils.isEmpty(request.header(AuthorizationInterceptor.AUTH_HEADER))
                    && TextUtils.isEmpty(request.header(AuthorizationInterceptor.AUTHORIZATION_HEADER)))
                || !Application.getInstance().getNetworkConfig().getApiHosts().contains(request.url().host())
                || request.url().encodedPath().toLowerCase().endsWith("Account/Logout".toLowerCase())) {
            return null;
        }
        try {
            // toBlocking().first() waits on this OkHttp thread for the refresh; an empty or
            // failing refresh throws and ends in the catch below.
            TokenRefreshResponse refreshResponse = ApiHelper.refreshAuthToken().toBlocking().first();
            if (refreshResponse == null || refreshResponse.result == null
                    || TextUtils.isEmpty(refreshResponse.result.accessToken)) {
                // A reply with no access token gives up rather than retrying with an empty header.
                return null;
            }
            // AuthorizationInterceptor turns the Auth header into the bearer Authorization header
            // again when the retry passes through it.
            return request.newBuilder()
                    .removeHeader(AuthorizationInterceptor.AUTHORIZATION_HEADER)
                    .header(AuthorizationInterceptor.AUTH_HEADER, refreshResponse.result.accessToken)
                    .tag(REFRESH_TAG)
                    .build();
        } catch (Exception e) {
            // Any refresh failure is logged and the original 401 response goes back to the caller.
            AppLogger.error(LOG_TAG, "token refresh failed: " + e);
            return null;
        }
    }
}
