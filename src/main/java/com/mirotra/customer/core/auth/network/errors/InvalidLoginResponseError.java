/*
 * A NetworkError subtype with a fixed message and no extra fields, so callers can only recognise
 * it by its type.
 */
package com.mirotra.customer.core.auth.network.errors;

import com.mirotra.customer.core.common.network.errors.NetworkError;

/**
 * A login answer that does not carry both tokens.
 */
public class InvalidLoginResponseError extends NetworkError {

    public InvalidLoginResponseError() {
        super("Login response without tokens");
    }
}
