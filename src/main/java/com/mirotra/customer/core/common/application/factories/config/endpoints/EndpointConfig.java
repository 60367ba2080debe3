/*
 * Describes one deployment's endpoints and adds two defaults: the list of API hosts, built from
 * the API URL and the host, and a tenant alias that stays null unless an implementation overrides
 * it.
 */
package com.mirotra.customer.core.common.application.factories.config.endpoints;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The server addresses and legal document links of one deployment. URLs carry no trailing slash;
 * a link may be null when the deployment has no such page.
 */
public interface EndpointConfig {

    String getHost();

    String getUserLicenseUrl();

    String getImageHost();

    String getLicenseUrl();

    String getPrivacyUrl();

    String getApiUrl();

    String getBasePath();

    String getTermsUrl();

    String getPurchaseTermsUrl();

    /**
     * The hosts that get the app's headers and tokens: the host of the API URL and the configured
     * host.
     */
    default List<String> getApiHosts() {
        List<String> hosts = new ArrayList<>();
        // URI.create throws on a malformed API URL; when the URL has no host part, only the
        // configured host ends up in the list.
        String apiHost = URI.create(getApiUrl()).getHost();
        if (apiHost != null) {
            hosts.add(apiHost);
        }
        if (getHost() != null && !hosts.contains(getHost())) {
            hosts.add(getHost());
        }
        return hosts;
    }

    /**
     * Null when the deployment serves every tenant, so no TenantAlias header is sent.
     */
    default String getTenantAlias() {
        return null;
    }
}
