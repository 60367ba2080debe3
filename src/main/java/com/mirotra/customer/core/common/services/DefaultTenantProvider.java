/*
 * Fetches, caches and persists the current tenant, a Store2, and answers tenant questions from it.
 * loadTenant starts one store API request for the host and shares its single result with every
 * caller through a replaying subject. It merges the previously selected region into the fetched
 * tenant, caches it in memory and saves it to SharedPreferences. On failure or timeout it falls
 * back to the stored copy. getTenant prefers the in-memory copy, while the synchronous getters
 * read only the stored JSON under the host key.
 */
package com.mirotra.customer.core.common.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.config.AppConfig;
import app.common.util.AppLogger;

import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.model.Store2;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class DefaultTenantProvider implements TenantProvider {
    /**
     * Carries the running request's result into tenantResult; after an error it is replaced so the
     * next load has a subject that has not terminated.
     */
    private PublishSubject<Store2> tenantSubject = PublishSubject.create();
    /**
     * In-memory tenant set by loadTenant, either from a successful fetch or from preferences after
     * a failure; once set, getTenant returns it without any request.
     */
    private Store2 cachedTenant;
    /**
     * Non-null while a request is running, which makes later loadTenant calls reuse tenantResult
     * instead of starting another request.
     */
    private Subscription tenantRequest;
    private Observable<Store2> tenantResult;
    /**
     * Increased for each new request so that the clearing action of an older request cannot null
     * out a newer request.
     */
    private int requestCounter;

    @Override
    public String getTenantHost() {
        // Fixed value used both as the key for the store API request and as the preferences key
        // that the stored tenant is read under.
        return "tenant.example";
    }

    @Override
    public boolean isDemoMode() {
        // Returns false here, so the demo branches in getTenant and isTenantActive are not taken
        // unless a subclass overrides this.
        return false;
    }

    /**
     * Returns null for an empty key, a missing entry or JSON that Gson cannot parse; the parse
     * error is logged, not thrown.
     */
    private Store2 readTenantFromPrefs(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences preferences = Application.getInstance().getSharedPreferences("tenant_dtos", Context.MODE_PRIVATE);
        String tenantStr = preferences.getString(key, null);
        if (TextUtils.isEmpty(tenantStr)) {
            return null;
        }
        Store2 tenant = null;
        try {
            tenant = JsonUtils.getGson().fromJson(tenantStr, Store2.class);
        } catch (JsonSyntaxException e) {
            AppLogger.logException(e);
        }
        return tenant;
    }

    @Override
    public Store2 getCurrentTenant() {
        return readCurrentTenant();
    }

    private Store2 readCurrentTenant() {
        String tenantHost = getTenantHost();

        SharedPreferences preferences = Application.getInstance().getSharedPreferences("tenant_dtos", Context.MODE_PRIVATE);
        // An empty host skips the lookup and ends in the null return below.
        String tenantStr = !TextUtils.isEmpty(tenantHost) ? preferences.getString(tenantHost, null) : "";
        if (TextUtils.isEmpty(tenantStr)) {
            return null;
        }
        Store2 tenant = null;
        try {
            tenant = JsonUtils.getGson().fromJson(tenantStr, Store2.class);
        } catch (JsonSyntaxException e) {
            AppLogger.logException(e);
        }
        return tenant;
    }

    /**
     * Stores the tenant as JSON keyed by its alias rather than by getTenantHost, so the readers
     * find it only where the alias equals the host.
     */
    private void saveTenantToPrefs(Store2 tenant) {
        if (tenant == null) {
            return;
        }
        String key = tenant.alias;
        String tenantStr = JsonUtils.getGson().toJson(tenant);
        if (TextUtils.isEmpty(tenantStr)) {
            return;
        }
        SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences("tenant_dtos", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, tenantStr).apply();
    }
    @Override
    public String getTenantName() {
        Store2 tenant2 = readCurrentTenant();
        // The selected region id is what is returned as the name; a missing tenant or id gives an
        // empty string.
        if (tenant2 == null || tenant2.getSelectedRegionId() == null) return "";
        return tenant2.getSelectedRegionId();
    }

    @Override
    public Single<String> getTenantId() {
        // Emits the tenant's confirmation phrase as the id, or null when there is no tenant.
        return getTenant().map(tenant -> tenant != null ? tenant.getConfirmationPhrase() : null);
    }

    @Override
    public String getTenantAddress() {
        Store2 tenant2 = readCurrentTenant();
        if (tenant2 == null || tenant2.getSelectedRegion() == null || tenant2.getSelectedRegion().address == null) return "";
        return tenant2.getSelectedRegion().address;
    }

    @Override
    public String getMainStoreId() {
        Store2 tenant2 = readCurrentTenant();
        return tenant2 != null ? tenant2.getMainStoreId() : null;
    }

    @Override
    public Single<Boolean> isTenantMissing() {
        // Missing means either no tenant at all or one whose hasOptionEight is false.
        return getTenant().map(tenant -> tenant == null || !tenant.hasOptionEight());
    }

    @Override
    public Single<Boolean> isTenantActive() {
        if (isDemoMode()) {
            return Single.just(false);
        }
        // An empty id and any request error both become a null activation, which yields true when
        // AppConfig.ENABLE_TESTING is off and false when it is on.
        return getTenantId()
                .flatMap(alias -> {
                            if (TextUtils.isEmpty(alias)) {
                                return Single.just(null);
                            }
                            return Application.getComponent()
                                    .getStoreApi()
                                    .getTenant(alias);
                        }
                )
                .onErrorResumeNext(throwable -> Single.just(null))
                .flatMap(tenantActivation -> {
                    if (tenantActivation == null) {
                        return Single.just(!AppConfig.ENABLE_TESTING);
                    }
                    return Single.just(tenantActivation.result != null && tenantActivation.result.isActive());
                });
    }

    @Override
    public Single<Store2> setTenantId(String codeOrAlias) {
        // The region is changed on the instance that getTenant returns, which is cachedTenant when
        // that is set, so the in-memory copy changes before it is saved.
        return getTenant()
                .doOnSuccess(tenant -> {
                    tenant.selectRegion(codeOrAlias);
                    saveTenantToPrefs(tenant);
                });
    }

    @Override
    public Single<Store2> getTenant() {
        if (isDemoMode()) {
            return Single.just(null);
        }

        // Copied to a local so that the null check and the return use the same reference.
        Store2 memTenant = this.cachedTenant;
        if (memTenant != null) {
            return Single.just(memTenant);
        }
        return loadTenant();
    }

    /**
     * Synchronized so concurrent callers see one tenantRequest; while it is set, they all receive
     * the same tenantResult.
     */
    synchronized public Single<Store2> loadTenant() {
        if (tenantRequest == null) {
            final int id = ++requestCounter;
            // clears the running request unless a newer one has been started meanwhile
            Action0 action = () -> {
                synchronized (DefaultTenantProvider.this) {
                    if (id == requestCounter)
                        tenantRequest = null;
                }
            };
            // autoConnect(0) subscribes to the subject at once, before the request starts, so the
            // value is not missed; replay(1) hands it to later subscribers and take(1) completes
            // the stream so toSingle can finish.
            tenantResult = tenantSubject.onBackpressureBuffer().take(1).replay(1).autoConnect(0);
            tenantRequest = Application.getComponent().getStoreApi()
                    .getTenant(getTenantHost())
                    .timeout(10L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .map(storeService -> {
                        // The fetched tenant keeps the region selected earlier, taken from the
                        // stored copy; with no stored copy the selection is cleared.
                        Store2 storedTenant = readTenantFromPrefs(getTenantHost());
                        if (storedTenant != null) {
                            storeService.result.selectRegion(storedTenant.getSelectedRegionId());
                        } else {
                            storeService.result.selectRegion(null);
                        }
                        return storeService.result;
                    })
                    .doOnSuccess(store2 -> {
                        // Cache and preferences are updated only on a successful fetch.
                        cachedTenant = store2;
                        saveTenantToPrefs(store2);
                    })
                    .onErrorResumeNext(throwable -> {
                        // On any failure, including the 10 second timeout, a stored copy replaces
                        // the cache; with neither a stored nor a cached tenant the error
                        // propagates.
                        Store2 storedTenant = readTenantFromPrefs(getTenantHost());
                        if (storedTenant != null) {
                            cachedTenant = storedTenant;
                        }
                        Store2 memTenant = cachedTenant;
                        if (memTenant == null) {
                            return Single.error(throwable);
                        }
                        return Single.just(memTenant);
                    })
                    .doOnUnsubscribe(action)
                    .doAfterTerminate(action)
                    .subscribe(tenant -> {
                                // Through replay this reaches every caller waiting on this
                                // request.
                                tenantSubject.onNext(tenant);
                            }
                            , throwable -> {
                                synchronized (this) {
                                    // Fails the current subject for waiting callers and swaps in a
                                    // fresh one; inside the lambda this is the provider, so this
                                    // takes the same lock as loadTenant.
                                    tenantSubject.onError(throwable);
                                    tenantSubject = PublishSubject.create();
                                }
                            });
        }
        // Each caller of the same request gets the one replayed tenant or its error.
        return tenantResult.toSingle();
    }
}
