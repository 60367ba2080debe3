/*
 * Gson body wrapping a single string under the key value.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

public class ValueBody {

    @SerializedName("value")
    public String value;

    public ValueBody(String value) {
        this.value = value;
    }
}
