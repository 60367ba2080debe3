/*
 * Turns an internal Auth header into a standard bearer Authorization header before the request
 * goes on; requests without a non-empty Auth value pass through as they are.
 */
package com.mirotra.customer.core.common.network.interceptors;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

/**
 * Interceptor to add authorization header for every request with Auth header
 */

public class AuthorizationInterceptor implements Interceptor {

    public static final String AUTH_HEADER = "Auth";
    public static final String AUTHORIZATION_HEADER = "Authorization";

    private static final String BEARER_FORMAT = "Bearer %s";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        String authValue = request.header(AUTH_HEADER);

        Request.Builder builder = request.newBuilder();
        if (!TextUtils.isEmpty(authValue)) {
            builder.removeHeader(AUTH_HEADER);
            // For example "Auth: abc" becomes "Authorization: Bearer abc"; any Authorization
            // header already set is removed first so only one is sent.
            String authBearer = String.format(Locale.US, BEARER_FORMAT, authValue);
            builder.removeHeader(AUTHORIZATION_HEADER);
            builder.addHeader(AUTHORIZATION_HEADER, authBearer);
        }

        return chain.proceed(builder.build());
    }
}
