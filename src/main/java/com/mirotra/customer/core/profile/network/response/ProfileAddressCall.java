/*
 * Binds ApiResponse to Address so a converter can read the payload type at runtime.
 */
package com.mirotra.customer.core.profile.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.profile.network.model.Address;

public class ProfileAddressCall extends ApiResponse<Address> {
}
