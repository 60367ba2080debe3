/*
 * Endpoint set for the Russian marketplace: shared hosts and API, a user-license page and a
 * privacy page, and null for the license, terms and purchase-terms pages.
 */
package com.mirotra.customer.core.common.application.factories.config.endpoints;

/**
 * Configuration of marketplace endpoints for Russia
 */
public class RussiaMarketplaceEndpoints implements EndpointConfig {
    @Override
    public String getHost() {
        return "demo.vendor-ru.example";
    }

    @Override
    public String getUserLicenseUrl() {
        return "http://shop-ru.example/terms-of-use-agreement.html";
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
        return "http://shop-ru.example/privacy.html";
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
        return null;
    }

    @Override
    public String getPurchaseTermsUrl() {
        return null;
    }
}
