/*
 * Moves a non-empty Order header value into a SESSIONID header, so "Order: 42" is sent as
 * "SESSIONID: 42"; an empty Order header is left in place.
 */
package com.mirotra.customer.core.common.network.interceptors;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Interceptor to add session id header for every request with Order header
 */

public class SessionInterceptor implements Interceptor {

    public static final String ORDER_HEADER = "Order";
    private static final String SESSION_ID_HEADER = "SESSIONID";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        String sessionId = request.header(ORDER_HEADER);

        Request.Builder builder = request.newBuilder();
        if (!TextUtils.isEmpty(sessionId)) {
            builder.removeHeader(ORDER_HEADER);
            // Appends rather than replaces, so an existing SESSIONID header stays alongside the
            // new one.
            builder.addHeader(SESSION_ID_HEADER, sessionId);
        }

        return chain.proceed(builder.build());
    }
}
