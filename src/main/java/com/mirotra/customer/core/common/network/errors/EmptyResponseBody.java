/*
 * A NetworkError with a fixed message, so handlers of NetworkError also catch it.
 */
package com.mirotra.customer.core.common.network.errors;

/**
 * A response that came without a body.
 */
public class EmptyResponseBody extends NetworkError {

    public EmptyResponseBody() {
        super("Empty response body");
    }
}
