/*
 * Wraps PosAccount's static login check for injection; a guest is anyone not logged in.
 */
package com.mirotra.customer.core.auth;

/**
 * Login state of the signed-in account, as kept by PosAccount.
 */
public class AuthManager {

    public static boolean isLoggedIn() {
        return PosAccount.isLogged();
    }

    public boolean isGuest() {
        return !isLoggedIn();
    }
}
