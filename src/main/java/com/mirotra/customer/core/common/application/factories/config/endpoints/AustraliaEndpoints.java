/*
 * Fixed endpoint set for Australia: the API, host and image-host values match every other endpoint
 * class shown, while the legal-document getters point at Australia-specific pages and
 * getLicenseUrl has none.
 */
package com.mirotra.customer.core.common.application.factories.config.endpoints;

/**
 * Configuration of endpoints for Australia
 */
public class AustraliaEndpoints implements EndpointConfig {
    @Override
    public String getHost() {
        return "demo.vendor-ru.example";
    }

    @Override
    public String getUserLicenseUrl() {
        return "https://www.partner-au.example/content/user-licence-agreement";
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
        return "https://www.partner-au.example/content/privacy-and-security";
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
        return "https://www.partner-au.example/content/general-terms";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return "https://www.partner-au.example/content/purchase-payment-delivery-terms";
    }
}
