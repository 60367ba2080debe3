/*
 * Logs a one-line summary of each request and its response, with the access token cut from the
 * URL, and reports each request, its duration and any failure to the shared NetworkMonitor. A
 * no-logging header on the request is stripped before sending and silences the request line and
 * successful responses. Responses outside 2xx are always logged at warn level. IOExceptions from
 * the chain are recorded as failures and rethrown.
 */
package com.mirotra.customer.core.common.network.interceptors;

import android.text.TextUtils;

import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.common.util.NetworkMonitor;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Connection;
import okhttp3.HttpUrl;

import rx.functions.Action1;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements Interceptor {

    /**
     * Header lines in "name: value" form for the two no-logging headers below.
     */
    public static final String NO_LOGGING_TRUE = "NO-LOGGING: true";
    public static final String NO_LOGGING_R_TRUE = "NO-LOGGING-R: true";
    public static final String NO_LOGGING_HEADER = "NO-LOGGING";
    public static final String NO_LOGGING_R_HEADER = "NO-LOGGING-R";

    public static final String ACCESS_TOKEN_PARAM = "access_token=";


    private final Action1<String> infoLogger;
    private final Action1<String> traceLogger;

    public LoggingInterceptor() {
        // Successful exchanges go to debug and everything else to warn; which logger a response
        // gets also decides whether a no-logging header can silence it.
        this.infoLogger = AppLogger::debug;
        this.traceLogger = AppLogger::warn;
    }

    /**
     * Cuts the string right after "access_token=", dropping the token and everything after it:
     * "/a?access_token=xyz&b=1" becomes "/a?access_token=<removed>". Null or empty input and
     * strings without the parameter come back unchanged.
     */
    public static String maskAccessToken(String string, boolean keepToken) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        int tokenIndex = string.indexOf(ACCESS_TOKEN_PARAM);
        if (tokenIndex == -1) {
            return string;
        }
        int tokenSubIndex = tokenIndex + ACCESS_TOKEN_PARAM.length();
        return string.substring(0, tokenSubIndex) + "<removed>";
    }

    private static String protocolName(Protocol protocol) {
        // Any protocol other than HTTP/1.0, HTTP/2 included, is shown as HTTP/1.1.
        return protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static String headersToString(HttpUrl headers) {
        return headers.toString();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        networkMonitor.recordRequest();
        try {
            Request request = chain.request();
            RequestBody requestBody = request.body();
            boolean hasRequestBody = requestBody != null;

            // True when neither no-logging header is present, which means the request line and
            // success line are logged. If both headers are present only NO-LOGGING is removed, and
            // interceptors after this one no longer see the removed header.
            boolean noLoggingTrue = true;
            if (!CollectionUtils.isEmpty(request.headers().get(NO_LOGGING_HEADER))) {
                Request.Builder builder = request.newBuilder();
                builder.removeHeader(NO_LOGGING_HEADER);
                request = builder.build();
                noLoggingTrue = false;
            } else if (!CollectionUtils.isEmpty(request.headers().get(NO_LOGGING_R_HEADER))) {
                Request.Builder builder = request.newBuilder();
                builder.removeHeader(NO_LOGGING_R_HEADER);
                request = builder.build();
                noLoggingTrue = false;
            }

            Connection connection = chain.connection();
            // With no connection, as for an application interceptor, the protocol defaults to
            // HTTP/1.1.
            Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;

            String requestStartMessage =
                    "--> " + request.method() + ' ' + maskAccessToken(headersToString(request.url()), false) + ' ' + protocolName(protocol);
            if (hasRequestBody) {
                // contentLength() is -1 when the size is unknown, which shows as "(-1-byte body)".
                requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
            }

            if (noLoggingTrue) {
                infoLogger.call(requestStartMessage);
            }

            final long t1 = System.nanoTime();
            Response response = chain.proceed(request);
            final long t2 = System.nanoTime();
            // Truncates toward zero, so 1,999,999 ns is logged as 1 ms; the time covers the rest
            // of the chain, the network included.
            final long tookMs = TimeUnit.NANOSECONDS.toMillis((t2 - t1));
            response.body();

            int statusCode = response.code();

            Action1<String> logger;
            if (statusCode >= 200 && statusCode < 300) {
                logger = infoLogger;
            } else {
                logger = traceLogger;
            }

            if (logger == traceLogger || noLoggingTrue) {
                logger.call("<-- " + request.method()
                        + ' ' + statusCode
                        + ' ' + maskAccessToken(response.request().url().toString(), false)
                        + ' ' + response.message()
                        + " (" + tookMs
                        + "ms)");
            }
            networkMonitor.recordResponse(tookMs);
            return response;

        } catch (IOException e) {
            // Only IOException is recorded; other exceptions pass through with neither
            // recordFailure nor recordResponse called.
            networkMonitor.recordFailure(e);
            throw e;
        }
    }
}
