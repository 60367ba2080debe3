package com.mirotra.customer.core.common.network.interceptors;

import android.text.TextUtils;

import g.a0;
import g.g0;
import g.i0;

import java.io.IOException;

/**
 * Interceptor to add session id header for every request with Order header
 */

public class SessionInterceptor implements a0 {

    public static final String ORDER_HEADER = "Order";
    private static final String SESSION_ID_HEADER = "SESSIONID";

    @Override
    public i0 a(a0.a_2 chain) throws IOException {
        g0 request = chain.request();

        // The Order header value becomes the session id, and the Order header is removed so it is
        // not sent itself.
        String sessionId = request.c(ORDER_HEADER);

        g0.a_2 builder = request.g();
        if (!TextUtils.isEmpty(sessionId)) {
            builder.g(ORDER_HEADER);
            builder.a(SESSION_ID_HEADER, sessionId);
        }

        return chain.e(builder.b());
    }
}
