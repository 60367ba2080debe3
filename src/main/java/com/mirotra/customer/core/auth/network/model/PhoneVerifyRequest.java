/*
 * Gson request body pairing a verification token with a phone number; externalProvider starts at 1
 * for every instance.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

public class PhoneVerifyRequest {

    @SerializedName("externalProvider")
    Integer externalProvider = 1;

    @SerializedName("verifyToken")
    String verifyToken;

    @SerializedName("phoneNumber")
    String phoneNumber;

    public PhoneVerifyRequest(String verifyToken, String phoneNumber) {
        this.verifyToken = verifyToken;
        this.phoneNumber = phoneNumber;
    }
}
