/*
 * Endpoint set for the global build: the API and image hosts are shared with the other sets, and
 * the user-license, privacy, terms and purchase-terms pages are each returned as a fixed absolute
 * URL.
 */
package com.mirotra.customer.core.common.application.factories.config.endpoints;

/**
 * Configuration of endpoints for Global
 */
public class GlobalEndpoints implements EndpointConfig {
    @Override
    public String getHost() {
        return "demo.vendor-ru.example";
    }

    @Override
    public String getUserLicenseUrl() {
        return "https://www.shop-com.example/terms-of-use-agreement.html";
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
        return "https://www.vendor-com.example/restaurant-pos/privacy/";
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
        return "https://www.vendor-com.example/restaurant-pos/terms-2/";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return "https://www.vendor-com.example/restaurant-pos/purchase-payment-delivery-terms/";
    }
}
