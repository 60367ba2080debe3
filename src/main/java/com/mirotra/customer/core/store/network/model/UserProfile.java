/*
 * Gson fills the stored key and the shown title, and either is null when it is absent from the
 * JSON.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A selectable profile entry: the key it is stored under and the title it is shown with.
 */
public class UserProfile {

    @SerializedName("key")
    public String key;

    @SerializedName("title")
    public String title;
}
