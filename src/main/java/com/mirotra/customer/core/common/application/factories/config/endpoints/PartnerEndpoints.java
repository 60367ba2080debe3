/*
 * Partner endpoint set that supplies only privacy and terms pages besides the shared hosts; the
 * user-license, license and purchase-terms getters all return null.
 */
package com.mirotra.customer.core.common.application.factories.config.endpoints;

/**
 * Configuration of partner endpoints
 */
public class PartnerEndpoints implements EndpointConfig {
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
        return "http://partner-us.example/#/privacy";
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
        return "http://partner-us.example/#/terms";
    }

    @Override
    public String getPurchaseTermsUrl() {
        return null;
    }
}
