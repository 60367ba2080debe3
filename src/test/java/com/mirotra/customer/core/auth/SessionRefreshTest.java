/*
 * Signs in, has the server treat every current access token as expired, and then loads stores
 * through the app's repository. The test checks that the load still succeeds and that the refresh
 * endpoint was called exactly once more. It also checks that PosAccount holds a new token and
 * stays logged in.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.store.model.StoreListFilter;
import launcher.Host;
import standin.StandInServer;

/** J2: a call made with an expired access token refreshes the session once and is retried. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SessionRefreshTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheCallRetried() throws Exception {
        // Signing in gives PosAccount a token, which is saved so the assertion at the end can
        // compare against it.
        Host.signIn("+79990000001", "demo-pass-1");
        String expiredToken = PosAccount.getToken();
        server.expireAccessTokens();
        // A baseline count is taken because the server is shared across the class and earlier
        // calls may already have hit the endpoint.
        int refreshes = server.calls("Account/RefreshToken");

        AtomicReference<List<Store>> stores = new AtomicReference<>();
        // subscribe stores the result in the reference, and the next line waits for it to be set.
        Application.getComponent().getStoreRepository().searchOrders(new StoreListFilter(), 0, 10, "refresh-test").subscribe(stores::set);

        assertTrue("stores loaded", Host.idleUntil(() -> stores.get() != null));
        assertEquals(3, stores.get().size());
        // Exactly one more refresh, so the retried call did not refresh again.
        assertEquals(refreshes + 1, server.calls("Account/RefreshToken"));
        assertNotEquals(expiredToken, PosAccount.getToken());
        assertTrue(PosAccount.isLogged());
    }
}
