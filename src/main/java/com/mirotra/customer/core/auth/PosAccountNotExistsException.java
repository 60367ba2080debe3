/*
 * Checked, so every caller of the user-data methods must handle the no-account case; the message
 * is fixed.
 */
package com.mirotra.customer.core.auth;

/**
 * Thrown by the account user-data calls when no account is signed in.
 */
public class PosAccountNotExistsException extends Exception {

    public PosAccountNotExistsException() {
        super("No account is signed in");
    }
}
