/*
 * Gson login request body holding the credentials plus the device's id and description.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.ApiHelper;

public class LoginRequest {

    @SerializedName("email")
    String email;

    @SerializedName("phoneNumber")
    String phoneNumber;

    @SerializedName("password")
    String password;

    @SerializedName("deviceId")
    String deviceId;

    @SerializedName("deviceName")
    String deviceName;

    /**
     * The single contact value is copied into both email and phoneNumber, so the server receives
     * the same string under both keys whichever kind of contact it is.
     */
    public LoginRequest(String phoneOrEmail, String password) {
        this.email = phoneOrEmail;
        this.phoneNumber = phoneOrEmail;
        this.password = password;
        this.deviceId = ApiHelper.getDeviceId();
        this.deviceName = ApiHelper.getDeviceDescription();
    }

}
