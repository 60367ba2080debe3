package com.mirotra.customer.core.common.network.interceptors;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.ClientPlatform;

import g.a0;
import g.g0;
import g.i0;

import java.io.IOException;

/**
 * Interceptor to add default headers to every request
 */

public class DefaultHeadersInterceptor implements a0 {

    public static final String SERVER_VERSION_HEADER = "YPOS-ServerVersion";
    public static final String TENANT_ALIAS_HEADER = "TenantAlias";
    public static final String CLIENT_TYPE_HEADER = "ClientType";

    /**
     * Read once at class load, so a tenant alias changed later in the network config is not picked
     * up.
     */
    private static final String TENANT_ALIAS = Application.getInstance().getNetworkConfig().getTenantAlias();
    public static final String CLIENT_TYPE = ClientPlatform.ANDROID.typeValue;

    @Override
    public i0 a(a0.a_2 chain) throws IOException {
        g0 request = chain.request();
        g0.a_2 builder = request.g();
        // Headers are added only for configured API hosts; requests to other hosts are passed on
        // unchanged.
        if (Application.getInstance().getNetworkConfig().getApiHosts().contains(request.j().m())) {

            builder.a(SERVER_VERSION_HEADER, ApiHelper.getServerVersion());
            builder.a(CLIENT_TYPE_HEADER, CLIENT_TYPE);
            // With no tenant alias configured, the TenantAlias header is left off rather than sent
            // empty.
            if (TENANT_ALIAS != null) {
                builder.a(TENANT_ALIAS_HEADER, TENANT_ALIAS);
            }
        }

        return chain.e(builder.b());
    }
}
