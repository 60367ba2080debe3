package com.mirotra.customer.core.common.network.interceptors;

import android.text.TextUtils;

import g.a0;
import g.g0;
import g.i0;

import java.io.IOException;
import java.util.Locale;

/**
 * Interceptor to add authorization header for every request with Auth header
 */

public class AuthorizationInterceptor implements a0 {

    public static final String AUTH_HEADER = "Auth";
    public static final String AUTHORIZATION_HEADER = "Authorization";

    private static final String BEARER_FORMAT = "Bearer %s";

    @Override
    public i0 a(a0.a_2 chain) throws IOException {
        g0 request = chain.request();

        String authValue = request.c(AUTH_HEADER);

        g0.a_2 builder = request.g();
        if (!TextUtils.isEmpty(authValue)) {
            // The internal Auth header is removed and any existing Authorization header is
            // replaced, so exactly one bearer header leaves.
            builder.g(AUTH_HEADER);
            // Locale.US keeps the format independent of the device locale.
            String authBearer = String.format(Locale.US, BEARER_FORMAT, authValue);
            builder.g(AUTHORIZATION_HEADER);
            builder.a(AUTHORIZATION_HEADER, authBearer);
        }

        return chain.e(builder.b());
    }
}
