package com.mirotra.customer.core.common.network.interceptors;

import app.common.util.AppLogger;

import g.a0;
import g.g0;
import g.i0;

import java.io.IOException;

public class RequestTimingInterceptor implements a0 {
    @Override
    public i0 a(a0.a_2 chain) throws IOException {
        // The start time is taken before the request is read, so the logged duration covers the
        // whole downstream chain.
        long t1 = System.nanoTime();
        g0 request = chain.request();
        AppLogger.info(String.format("Sending request %s", request.j()));
        i0 response = chain.e(request);

        long t2 = System.nanoTime();
        // Nanoseconds divided by 1e6 give milliseconds; a difference of 12,345,678 ns prints as
        // 12.3ms.
        AppLogger.info(String.format("Received response for %s in %.1fms%n", response.t().j(), (t2 - t1) / 1e6d));
        return response;
    }
}
