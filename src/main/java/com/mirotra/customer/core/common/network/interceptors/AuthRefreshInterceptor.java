/*
 * Retries a request once with a fresh access token when an API response reports that the user is
 * not logged in. It first lets the request through. For configured API hosts it then reads the
 * whole body as an ApiResponse, skipping the logout call, requests already retried and requests
 * without an Auth header. On the not-logged-in error it blocks on a token refresh and sends the
 * request again, tagged as a retry. In every other case it returns the original response with its
 * body rebuilt from the string it read.
 */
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
import com.mirotra.customer.core.common.network.headers.RequestHeaders;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Objects;

public class AuthRefreshInterceptor implements Interceptor {

    private static final String LOG_TAG = "AuthInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Response response = chain.proceed(original);
        ResponseBody responseBody = response.body();
        // The refresh tag check stops a retried request from starting another refresh; the logout
        // path is compared case-insensitively, so "/account/LOGOUT" also matches.
        if (responseBody != null
                && Application.getInstance().getNetworkConfig().getApiHosts().contains(response.request().url().host())
                && !response.request().url().encodedPath().toLowerCase().endsWith("Account/Logout".toLowerCase())
                && !Objects.equals(response.request().tag(), RequestHeaders.REFRESH_TAG)
                && !TextUtils.isEmpty(response.request().header(AuthorizationInterceptor.AUTH_HEADER))) {
            // string() consumes the body, which is why every path that falls through rebuilds the
            // response from responseBodyString.
            String responseBodyString = responseBody.string();
            ApiResponse apiResponse = null;
            try {
                apiResponse = JsonUtils.getGson().fromJson(responseBodyString, ApiResponse.class);
            } catch (JsonSyntaxException e) {
                // A body that is not valid JSON leaves apiResponse null, so the response is
                // returned with its content unchanged.
                AppLogger.error(LOG_TAG, e.toString());
            }
            if (apiResponse != null && apiResponse.errors != null && !apiResponse.errors.isEmpty() && new PosErrorContainer(apiResponse, null).hasError(ErrorCode.USER_NOT_LOGGED_IN)) {
                try {
                    // Blocks the calling thread until the refresh emits; any failure, including an
                    // empty result or a failed cast, is logged below and the original response is
                    // returned.
                    TokenRefreshResponse refreshResponse = (TokenRefreshResponse) ApiHelper.refreshAuthToken().toBlocking().first();
                    Request.Builder builder = response.request().newBuilder();
                    builder.header(AuthorizationInterceptor.AUTH_HEADER, refreshResponse.result.accessToken);
                    builder.tag(RequestHeaders.REFRESH_TAG);
                    original = builder.build();
                    return chain.proceed(original);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
            Response.Builder responseBuilder = response.newBuilder();
            responseBuilder.body(ResponseBody.create(responseBody.contentType(), responseBodyString));
            response = responseBuilder.build();
        }
        return response;
    }
}
