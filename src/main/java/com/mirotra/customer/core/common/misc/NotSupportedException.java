/*
 * Unchecked exception, so callers need not declare it; neither constructor takes a cause.
 */
package com.mirotra.customer.core.common.misc;

/**
 * Raised for an operation that this type or processor does not support.
 */
public class NotSupportedException extends RuntimeException {

    public NotSupportedException() {
        super();
    }

    public NotSupportedException(String message) {
        super(message);
    }
}
