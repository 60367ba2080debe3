/*
 * Endpoint set for India and the only one shown whose getLicenseUrl is not null; all its other
 * getters also return fixed strings, with API, host and image host shared with the other sets.
 */
package com.mirotra.customer.core.common.application.factories.config.endpoints;

/**
 * Configuration of endpoints for India
 */
public class IndiaEndpoints implements EndpointConfig {
    @Override
    public String getHost() {
        return "demo.vendor-ru.example";
    }

    @Override
    public String getUserLicenseUrl() {
        return "http://www.shop-com.example/terms-of-use-agreement.html";
    }

    @Override
    public String getImageHost() {
        return "https://img-api.vendor-ru.example";
    }

    @Override
    public String getLicenseUrl() {
        return "https://www.vendor-in.example/software-license-agreement.html";
    }

    @Override
    public String getPrivacyUrl() {
        return "https://vendor-in.example/privacy.html";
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
        return "https://www.vendor-in.example/general-terms.html";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return "https://www.vendor-in.example/terms-of-services-and-payments.html";
    }
}
