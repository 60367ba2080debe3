/*
 * Logs at info level each request URL as it is sent, then the time until its response returns.
 */
package com.mirotra.customer.core.common.network.interceptors;

import app.common.util.AppLogger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class RequestTimingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        long t1 = System.nanoTime();
        Request request = chain.request();
        AppLogger.info(String.format("Sending request %s", request.url()));
        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        // Nanoseconds divided by 1e6 with one decimal, so 12,345,678 ns prints as "12.3ms".
        AppLogger.info(String.format("Received response for %s in %.1fms%n", response.request().url(), (t2 - t1) / 1e6d));
        return response;
    }
}
