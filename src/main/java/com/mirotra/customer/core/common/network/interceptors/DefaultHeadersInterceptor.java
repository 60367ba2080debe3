/*
 * Adds the app version, the client type and, when configured, the tenant alias headers to requests
 * whose host is one of the configured API hosts; requests to other hosts go on unchanged.
 */
package com.mirotra.customer.core.common.network.interceptors;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.ClientPlatform;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Interceptor to add default headers to every request
 */

public class DefaultHeadersInterceptor implements Interceptor {

    public static final String SERVER_VERSION_HEADER = "YPOS-ServerVersion";
    public static final String TENANT_ALIAS_HEADER = "TenantAlias";
    public static final String CLIENT_TYPE_HEADER = "ClientType";

    /**
     * Read once when the class is initialised, so the application instance and its network config
     * must be ready by then and later config changes are not picked up.
     */
    private static final String TENANT_ALIAS = Application.getInstance().getNetworkConfig().getTenantAlias();
    public static final String CLIENT_TYPE = ClientPlatform.ANDROID.typeValue;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (Application.getInstance().getNetworkConfig().getApiHosts().contains(request.url().host())) {

            // addHeader appends, so a header of the same name already on the request is kept
            // alongside this one.
            builder.addHeader(SERVER_VERSION_HEADER, ApiHelper.getAppVersion());
            builder.addHeader(CLIENT_TYPE_HEADER, CLIENT_TYPE);
            if (TENANT_ALIAS != null) {
                builder.addHeader(TENANT_ALIAS_HEADER, TENANT_ALIAS);
            }
        }

        return chain.proceed(builder.build());
    }
}
