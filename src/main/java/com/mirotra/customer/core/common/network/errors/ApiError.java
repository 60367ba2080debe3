/*
 * Gson model of one error detail; both fields stay null when absent, and the getters return them
 * unchanged.
 */
package com.mirotra.customer.core.common.network.errors;

import com.google.gson.annotations.SerializedName;

/**
 * One detail of a server error, e.g. an order line that is no longer available.
 */
public class ApiError {
    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
