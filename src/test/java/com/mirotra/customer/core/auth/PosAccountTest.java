/*
 * Checks PosAccount's session handling against the server. refreshSession must store a new token
 * pair, refuse locally to send an expired refresh token, and fail with RefreshTokenMissingError
 * once there is no refresh token. logout must remove the account, its tokens and user data, and
 * tell the server, which then rejects the old refresh token. The refresh helper turns the reactive
 * call into a Boolean, or into an AssertionError when the call fails.
 */
package com.mirotra.customer.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirotra.customer.core.auth.account.AccountData;
import com.mirotra.customer.core.auth.error.RefreshTokenMissingError;
import com.mirotra.customer.core.common.application.Application;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;
import standin.StandInServer;

/** The signed-in account renews its token pair with the refresh token and is dropped, here and on the server, on logout. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PosAccountTest {
    /**
     * The account both tests sign in to through signIn.
     */
    static final String PHONE = "+79990000001";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void refreshSessionStoresTheNewPairAndGivesUpOnAnExpiredRefreshToken() throws Exception {
        signIn();
        String access = PosAccount.getToken();
        String refresh = PosAccount.getRefreshToken();
        int refreshes = server.calls("Account/RefreshToken");

        assertEquals(Boolean.TRUE, refresh());
        // A successful refresh costs exactly one request.
        assertEquals(refreshes + 1, server.calls("Account/RefreshToken"));
        // Both tokens must change, and the new refresh expiry must lie in the future.
        assertNotEquals(access, PosAccount.getToken());
        assertNotEquals(refresh, PosAccount.getRefreshToken());
        assertTrue(PosAccount.getRefreshTokenExpiry().after(new Date()));
        assertTrue(PosAccount.isLogged());

        // Saves the same tokens but with a refresh expiry 1000 ms in the past.
        PosAccount.saveTokens(new AccountData(PosAccount.getToken(), null, PosAccount.getRefreshToken(), new Date(System.currentTimeMillis() - 1000)));
        assertEquals(Boolean.FALSE, refresh());
        // FALSE with no new request means the expiry is checked before any call is made.
        assertEquals("an expired refresh token is not sent", refreshes + 1, server.calls("Account/RefreshToken"));
    }

    @Test
    public void logoutDropsTheAccountAndEndsTheSessionOnTheServer() throws Exception {
        signIn();
        PosAccount.setUserData("profile", "{\"firstName\":\"Anna\"}");
        assertEquals("{\"firstName\":\"Anna\"}", PosAccount.getUserData("profile"));
        String access = PosAccount.getToken();
        String refresh = PosAccount.getRefreshToken();
        int logouts = server.calls("Account/Logout");

        PosAccount.logout();
        assertFalse(PosAccount.isLogged());
        assertNull(PosAccount.getAccount(Application.getInstance()));
        assertNull(PosAccount.getToken());
        assertNull(PosAccount.getRefreshToken());
        // With no account, getUserData must throw PosAccountNotExistsException rather than return
        // the old profile.
        try {
            PosAccount.getUserData("profile");
            fail("user data outlived the account");
        } catch (PosAccountNotExistsException expected) {
        }
        // Awaited, because the server call completes after logout returns.
        assertTrue("server told", Host.idleUntil(() -> server.calls("Account/Logout") == logouts + 1));

        AtomicReference<Throwable> error = new AtomicReference<>();
        // Asserted right after subscribe with no wait, so the error must be delivered during
        // subscribe.
        PosAccount.refreshSession().subscribe(valid -> fail("refreshed without a refresh token"), error::set);
        assertTrue(error.get() instanceof RefreshTokenMissingError);

        // The server no longer takes the ended session's refresh token.
        PosAccount.addAccount(new PosAccount(PHONE), new AccountData(access, null, refresh, null), Application.getInstance());
        assertEquals(Boolean.FALSE, refresh());
    }

    static void signIn() throws Exception {
        Host.signIn(PHONE, "demo-pass-1");
    }

    static Boolean refresh() throws Exception {
        // Holds whichever arrives first, the Boolean value or the Throwable; the wait ends once
        // either is set.
        AtomicReference<Object> outcome = new AtomicReference<>();
        PosAccount.refreshSession().subscribe(outcome::set, outcome::set);
        assertTrue("refresh answered", Host.idleUntil(() -> outcome.get() != null));
        // A failure becomes an AssertionError carrying the cause, so FALSE always means a normal
        // refusal and never an error.
        if (outcome.get() instanceof Throwable) {
            throw new AssertionError("refresh failed", (Throwable) outcome.get());
        }
        return (Boolean) outcome.get();
    }
}
