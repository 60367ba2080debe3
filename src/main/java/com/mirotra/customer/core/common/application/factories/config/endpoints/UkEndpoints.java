/*
 * UK endpoint set: the shared hosts and API, plus privacy and terms pages; the user-license,
 * license and purchase-terms getters return null.
 */
package com.mirotra.customer.core.common.application.factories.config.endpoints;

/**
 * Configuration of endpoints for UK
 */
public class UkEndpoints implements EndpointConfig {
    @Override
    public String getHost() {
        return "demo.vendor-ru.example";
    }

    @Override
    public String getUserLicenseUrl() {
        return null;
    }

    @Override
    public String getImageHost() {
        return "https://img-api.vendor-ru.example";
    }

    @Override
    public String getLicenseUrl() {
        return null;
    }

    @Override
    public String getPrivacyUrl() {
        return "https://www.vendor-uk.example/privacy-policy.html";
    }

    @Override
    public String getApiUrl() {
        return "https://customer-ten-api.vendor-ru.example/api";
    }

    @Override
    public String getBasePath() {
        return "";
    }

    @Override
    public String getTermsUrl() {
        return "https://www.vendor-uk.example/terms-of-use-agreement.html";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return null;
    }
}
