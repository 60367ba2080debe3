/*
 * Reports each call to Analytics twice: the method and encoded path before it is sent, then the
 * path with the HTTP status code once a response arrives; a call that throws produces only the
 * first event.
 */
package com.mirotra.customer.core.common.network.interceptors;

import android.text.TextUtils;

import app.analytics.Analytics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Interceptor for tracking API usage
 */

public class CookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(request.url().toString())) {
            Analytics.logRequest(request.method(), request.url().encodedPath());
        }

        Response response = chain.proceed(request);
        Request responseRequest = response.request();
        if (responseRequest != null && !TextUtils.isEmpty(responseRequest.url().toString())) {
            Analytics.logResponse(responseRequest.url().encodedPath(), response.code());
        }

        return response;
    }
}
