/*
 * Gson body that sends a refresh token together with the device id and description, both read from
 * ApiHelper when the object is built.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.ApiHelper;

public class RefreshTokenRequest {

	@SerializedName("refreshToken")
	String refreshToken;

	@SerializedName("deviceId")
	String deviceId;

	@SerializedName("deviceName")
	String deviceName;

	public RefreshTokenRequest(String refreshToken) {
		this.refreshToken = refreshToken;
		this.deviceId = ApiHelper.getDeviceId();
		this.deviceName = ApiHelper.getDeviceDescription();
	}
}
