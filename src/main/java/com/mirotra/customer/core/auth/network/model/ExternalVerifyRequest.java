/*
 * Gson request body that sends a verification token with this device's id and description;
 * externalProvider starts at 1 for every instance.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.ApiHelper;

public class ExternalVerifyRequest {

    @SerializedName("externalProvider")
    Integer externalProvider = 1;

    @SerializedName("verifyToken")
    String verifyToken;

    @SerializedName("deviceId")
    String deviceId;

    @SerializedName("deviceName")
    String deviceName;

    /**
     * Reads the device id and description from ApiHelper at construction time, so each request
     * carries them without the caller passing them.
     */
    public ExternalVerifyRequest(String verifyToken) {
        this.verifyToken = verifyToken;
        this.deviceId = ApiHelper.getDeviceId();
        this.deviceName = ApiHelper.getDeviceDescription();
    }
}
