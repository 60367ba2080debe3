package com.mirotra.customer.core.common.network.interceptors;

import app.common.util.AppLogger;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import g.a0;
import g.g0;
import g.h0;
import g.i0;
import g.j0;

import java.io.IOException;

public class BodyLoggingInterceptor implements a0 {

    public static final boolean LOG_ENABLED = true;
    private JsonParser jsonParser;
    private Gson gson;
    /**
     * Held in a field, so concurrent calls through one instance overwrite each other's value.
     */
    private h0 requestBody;

    @Override
    public i0 a(a0.a_2 chain) throws IOException {
        g0 request = chain.request();

        //Log request body
        try {
            // The body is written into a buffer taken from a copy so the request itself can still
            // be sent afterwards.
            g0 copy = request.g().b();
            h.c_2 buffer = new h.c_2();
            requestBody = copy.a();
            if (requestBody != null) {
                requestBody.writeTo(buffer);
                AppLogger.debug(String.format("Request body for %s request: %s", request.j().h(), formatBody(buffer.v())));
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        }

        i0 response = chain.e(request);

        //Log response body
        j0 responseBody = response.b();
        if (responseBody != null) {
            // string() consumes the body, so the response is rebuilt below with the same text for
            // callers further up.
            String bodyString = responseBody.string();
            AppLogger.debug(String.format("Response body for %s request: %s", response.t().j().h(), formatBody(bodyString)));
            i0.a_2 builder = response.q();
            builder.b(j0.create(responseBody.contentType(), bodyString));
            response = builder.c();
        }
        return response;
    }

    private String formatBody(String body) {
        return body;
    }
}
