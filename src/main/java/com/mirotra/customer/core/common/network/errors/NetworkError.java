/*
 * Base checked exception for a request that gave no usable answer; the error classes below extend
 * it with their own message and cause.
 */
package com.mirotra.customer.core.common.network.errors;

/**
 * A request that did not give a usable answer.
 */
public class NetworkError extends Exception {

    public NetworkError() {
    }

    public NetworkError(String message) {
        super(message);
    }

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
