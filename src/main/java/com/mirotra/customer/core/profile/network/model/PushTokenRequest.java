/*
 * Request body that registers a push token, sent with a type field that starts at 1.
 */
package com.mirotra.customer.core.profile.network.model;

import com.google.gson.annotations.SerializedName;

public class PushTokenRequest {

    public PushTokenRequest(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Not set by the constructor, so every instance sends 1 unless the field is changed.
     */
    @SerializedName("type")
    Integer type = 1;

    @SerializedName("pushToken")
    String pushToken;
}
