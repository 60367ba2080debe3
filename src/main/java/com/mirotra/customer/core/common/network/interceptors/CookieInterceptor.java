package com.mirotra.customer.core.common.network.interceptors;

import android.text.TextUtils;

import app.client.core.base.common.analytics.Analytics;

import g.a0;
import g.g0;
import g.i0;

import java.io.IOException;

/**
 * Interceptor for tracking API usage
 */

public class CookieInterceptor implements a0 {
    @Override
    public i0 a(a0.a_2 chain) throws IOException {
        g0 request = chain.request();
        if (!TextUtils.isEmpty(request.j().toString())) {
            Analytics.trackRequest(request.f(), request.j().h());
        }

        // The response is read only for its status and the URL of the request that actually
        // produced it, which can differ from the outgoing one.
        i0 response = chain.e(request);
        g0 responseRequest = response.t();
        if (responseRequest != null && !TextUtils.isEmpty(responseRequest.j().toString())) {
            Analytics.trackResponse(responseRequest.j().h(), response.d());
        }

        return response;
    }
}
