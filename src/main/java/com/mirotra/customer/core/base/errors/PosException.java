/*
 * Unchecked exception carrying resource ids for a message and its details. The ids are either
 * given directly or taken from an ErrorCode, which is then also kept.
 */
package com.mirotra.customer.core.base.errors;

import com.mirotra.customer.core.common.network.errors.ErrorCode;

public class PosException extends RuntimeException
{
    private final int messageResId;
    private final int detailsResId;

    public PosException(int messageResId, int detailsResId) {
        this.messageResId = messageResId;
        this.detailsResId = detailsResId;
    }

    public int getDetailsResId() {
        return detailsResId;
    }

    public int getMessageResId() {
        return messageResId;
    }

    /**
     * Stays null when the exception is built from resource ids alone.
     */
    private ErrorCode errorCode = null;

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * A null errorCode throws NullPointerException when its resource ids are read.
     */
    public PosException(ErrorCode errorCode) {
        this.errorCode = errorCode;
        this.messageResId = errorCode.messageResId;
        this.detailsResId = errorCode.detailsResId;
    }
}
