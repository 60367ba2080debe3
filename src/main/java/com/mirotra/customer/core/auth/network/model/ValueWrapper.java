/*
 * Generic Gson wrapper that serializes any single value under the key value.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

public class ValueWrapper<T> {
    @SerializedName("value")
    public T value;

    public ValueWrapper(T value) {
        this.value = value;
    }
}
