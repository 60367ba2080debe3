/*
 * Logs the request and response bodies of each call as UTF-8 text at debug level, unless the
 * request carries either no-logging header. The request body is written into an in-memory buffer
 * before the call proceeds. The response body is read fully, logged and put back as a new body, so
 * later readers still get the content.
 */
package com.mirotra.customer.core.common.network.interceptors;

import app.common.util.AppLogger;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import okio.Buffer;

public class BodyLoggingInterceptor implements Interceptor {

    public static final boolean LOG_ENABLED = true;
    private JsonParser jsonParser;
    private Gson gson;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Either no-logging header keeps bodies that carry passwords or tokens out of the log.
        if (request.header(LoggingInterceptor.NO_LOGGING_HEADER) != null || request.header(LoggingInterceptor.NO_LOGGING_R_HEADER) != null) {
            return chain.proceed(request);
        }

        //Log request body
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            RequestBody requestBody = copy.body();
            if (requestBody != null) {
                // Write failures are caught below and only logged, so the request is still sent.
                requestBody.writeTo(buffer);
                AppLogger.debug(String.format("Request body for %s request: %s", request.url().encodedPath(), formatBody(buffer.readUtf8())));
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        }

        Response response = chain.proceed(request);

        //Log response body
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // string() reads the entire body into memory and consumes it, hence the rebuilt body
            // with the same content type.
            String bodyString = responseBody.string();
            AppLogger.debug(String.format("Response body for %s request: %s", response.request().url().encodedPath(), formatBody(bodyString)));
            Response.Builder builder = response.newBuilder();
            builder.body(ResponseBody.create(responseBody.contentType(), bodyString));
            response = builder.build();
        }
        return response;
    }

    /**
     * Returns the body text unchanged.
     */
    private String formatBody(String body) {
        return body;
    }
}
