/*
 * PosException that also keeps the underlying Throwable, alongside the message and description
 * string resources.
 */
package com.mirotra.customer.core.common.errors;

import com.mirotra.customer.core.base.errors.PosException;

public class PosExceptionExposedToUser extends PosException {
    /**
     * The cause is only stored here; it is not handed to the PosException constructor.
     */
    public final Throwable e;

    public PosExceptionExposedToUser(int messageRes, int descriptionRes, Throwable cause) {
        super(messageRes, descriptionRes);
        this.e = cause;
    }
}
