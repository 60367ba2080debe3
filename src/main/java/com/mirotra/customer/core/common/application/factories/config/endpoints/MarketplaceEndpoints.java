/*
 * Marketplace endpoint set: shared hosts and API, fixed user-license, privacy and terms pages, and
 * null for both the license and purchase-terms pages.
 */
package com.mirotra.customer.core.common.application.factories.config.endpoints;

/**
 * Configuration of marketplace endpoints
 */
public class MarketplaceEndpoints implements EndpointConfig {
    @Override
    public String getHost() {
        return "demo.vendor-ru.example";
    }

    @Override
    public String getUserLicenseUrl() {
        return "https://shop-com.example/terms-of-use-agreement.html";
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
        return "https://shop-com.example/privacy.html";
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
        return "https://shop-com.example/terms-of-services-and-payments.html";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return null;
    }
}
