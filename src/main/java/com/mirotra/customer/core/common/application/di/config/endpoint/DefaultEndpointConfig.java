/*
 * Decides each endpoint at the time it is asked for: overriddenApiUrl reads the system property
 * again on every call, so setting or clearing it affects later calls without rebuilding anything.
 * The API URL, host and image host prefer the override, and all other getters always delegate to
 * GlobalEndpoints. googleServicesRedirect applies the same override to Google web-service calls,
 * as an OkHttp interceptor added to a client.
 */
package com.mirotra.customer.core.common.application.di.config.endpoint;

import com.mirotra.customer.core.common.application.factories.config.endpoints.EndpointConfig;
import com.mirotra.customer.core.common.application.factories.config.endpoints.GlobalEndpoints;

import java.net.URI;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The endpoints the app uses: the Global set, unless the system property "api.url" names another
 * API URL (e.g. https://127.0.0.1:8443/api/). Then the API, its host and the images are all taken
 * from that URL; the legal links stay those of the Global set, and Google's web services (the
 * reverse geocoder) are asked there too.
 */
public class DefaultEndpointConfig implements EndpointConfig {
    public static final String API_URL_PROPERTY = "api.url";

    /**
     * The fallback for every getter, and the only source for the legal links and the base path.
     */
    private final EndpointConfig configured = new GlobalEndpoints();

    /**
     * The API URL set by the property without its trailing slashes, or null when it is not set.
     */
    private static String overriddenApiUrl() {
        String url = System.getProperty(API_URL_PROPERTY);
        // A property holding only spaces counts as unset.
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * With the property set, a call to https://maps.googleapis.com/<path> goes to <api.url>/<path>;
     * without it every call goes where it was sent.
     */
    public static Interceptor googleServicesRedirect() {
        return chain -> {
            Request request = chain.request();
            String apiUrl = overriddenApiUrl();
            // Only requests to that exact host are rewritten; every other host, and every request
            // when no override is set, passes through unchanged.
            if (apiUrl == null || !"maps.googleapis.com".equals(request.url().host())) {
                return chain.proceed(request);
            }
            HttpUrl url = HttpUrl.get(apiUrl).newBuilder()
                    .addPathSegments(request.url().encodedPath().substring(1))
                    .encodedQuery(request.url().encodedQuery())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        };
    }

    @Override
    public String getHost() {
        String apiUrl = overriddenApiUrl();
        // URI.create throws on a malformed override, and getHost gives null for a URL without a
        // host part.
        return apiUrl != null ? URI.create(apiUrl).getHost() : configured.getHost();
    }

    @Override
    public String getUserLicenseUrl() {
        return configured.getUserLicenseUrl();
    }

    @Override
    public String getImageHost() {
        String apiUrl = overriddenApiUrl();
        return apiUrl != null ? apiUrl : configured.getImageHost();
    }

    @Override
    public String getLicenseUrl() {
        return configured.getLicenseUrl();
    }

    @Override
    public String getPrivacyUrl() {
        return configured.getPrivacyUrl();
    }

    @Override
    public String getApiUrl() {
        String apiUrl = overriddenApiUrl();
        return apiUrl != null ? apiUrl : configured.getApiUrl();
    }

    @Override
    public String getBasePath() {
        return configured.getBasePath();
    }

    @Override
    public String getTermsUrl() {
        return configured.getTermsUrl();
    }

    @Override
    public String getPurchaseTermsUrl() {
        return configured.getPurchaseTermsUrl();
    }
}
