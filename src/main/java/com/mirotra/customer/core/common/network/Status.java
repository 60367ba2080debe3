/*
 * Either in progress, succeeded or failed; nothing here moves between them.
 */
package com.mirotra.customer.core.common.network;

/**
 * Stage of a network operation.
 */
public enum Status {
    RUNNING,
    SUCCESS,
    FAILED
}
