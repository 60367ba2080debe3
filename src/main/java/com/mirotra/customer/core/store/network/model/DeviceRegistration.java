/*
 * Gson request body carrying only a device identifier, set once through the constructor.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistration {

    @SerializedName(value = "deviceId")
    public String deviceId;

    public DeviceRegistration(String deviceId) {
        this.deviceId = deviceId;
    }
}
