/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.mirotra.customer.core.payment.errors;

/**
 * A payment web form that ended in an error page.
 */
public class WebFormPaymentException extends Exception {

    public WebFormPaymentException(String message) {
        super(message);
    }
}
