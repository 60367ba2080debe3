/*
 * Fixes ApiResponse's payload type as a Profile for the contact response.
 */
package com.mirotra.customer.core.profile.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.profile.network.model.Profile;

public class ProfileContactCall extends ApiResponse<Profile> {
}
