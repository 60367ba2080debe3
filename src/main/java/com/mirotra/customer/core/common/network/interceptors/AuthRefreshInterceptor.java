package com.mirotra.customer.core.common.network.interceptors;

import android.text.TextUtils;

import app.common.util.AppLogger;
import app.network.response.ApiResponse;

import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.auth.network.response.TokenRefreshResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.network.request.RequestHeaders;

import g.a0;
import g.g0;
import g.i0;
import g.j0;

import java.io.IOException;
import java.util.Objects;

public class AuthRefreshInterceptor implements a0 {

    private static final String LOG_TAG = "AuthInterceptor";

    @Override
    public i0 a(a0.a_2 chain) throws IOException {
        g0 original = chain.request();
        i0 response = chain.e(original);
        j0 responseBody = response.b();
        // Only responses from configured API hosts that carried an Auth header are checked,
        // skipping logout calls and already-retried requests.
        if (responseBody != null
                && Application.getInstance().getNetworkConfig().getApiHosts().contains(response.t().j().m())
                && !response.t().j().h().toLowerCase().endsWith("Account/Logout".toLowerCase())
                && !Objects.equals(response.t().h(), RequestHeaders.REFRESH_TAG)
                && !TextUtils.isEmpty(response.t().c(AuthorizationInterceptor.AUTH_HEADER))) {
            // Reading the body consumes it, so every path below either returns a fresh response or
            // rebuilds this one with the same text.
            String responseBodyString = responseBody.string();
            ApiResponse apiResponse = null;
            try {
                apiResponse = JsonUtils.getGson().fromJson(responseBodyString, ApiResponse.class);
            } catch (JsonSyntaxException e) {
                AppLogger.error(LOG_TAG, e.toString());
            }
            // A refresh is attempted only when the parsed body carries errors including
            // USER_NOT_LOGGED_IN; a body that is not valid JSON just falls through.
            if (apiResponse != null && apiResponse.errors != null && !apiResponse.errors.isEmpty() && new PosErrorContainer(apiResponse, null).hasError(ErrorCode.USER_NOT_LOGGED_IN)) {
                try {
                    // The refresh call runs synchronously on this thread; any failure, including a
                    // missing token in the result, is logged and the buffered original response is
                    // returned.
                    TokenRefreshResponse refreshResponse = (TokenRefreshResponse) ApiHelper.refreshAuthToken().a0().b();
                    g0.a_2 builder = response.t().g();
                    builder.a(AuthorizationInterceptor.AUTH_HEADER, refreshResponse.data.accessToken);
                    // The retried request is tagged with REFRESH_TAG, so the tag check above stops
                    // a failed retry from triggering another refresh.
                    builder.i(RequestHeaders.REFRESH_TAG);
                    original = builder.b();
                    return chain.e(original);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
            i0.a_2 responseBuilder = response.q();
            // Rebuilds the body from the buffered string, since the original stream was already
            // consumed.
            responseBuilder.b(j0.create(responseBody.contentType(), responseBodyString));
            response = responseBuilder.c();
        }
        return response;
    }
}
