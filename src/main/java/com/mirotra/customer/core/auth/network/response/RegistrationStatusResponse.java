/*
 * ApiResponse whose result is deserialized as a RegistrationStatus.
 */
package com.mirotra.customer.core.auth.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.auth.network.model.RegistrationStatus;

public class RegistrationStatusResponse extends ApiResponse<RegistrationStatus> {
}
