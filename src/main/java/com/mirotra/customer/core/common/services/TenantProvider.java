/*
 * Contract for the current tenant: synchronous getters over stored state plus Single-returning
 * calls that may fetch it, implemented by DefaultTenantProvider.
 */
package com.mirotra.customer.core.common.services;

import com.mirotra.customer.core.store.network.model.Store2;

import rx.Single;

public interface TenantProvider {
    String getTenantName();

    Single<String> getTenantId();

    String getTenantAddress();

    String getMainStoreId();

    Single<Boolean> isTenantMissing();

    Single<Boolean> isTenantActive();

    /**
     * Changes the selected region of the tenant and returns that tenant.
     */
    Single<Store2> setTenantId(String codeOrAlias);

    Single<Store2> getTenant();

    String getTenantHost();

    boolean isDemoMode();

    Store2 getCurrentTenant();
}
