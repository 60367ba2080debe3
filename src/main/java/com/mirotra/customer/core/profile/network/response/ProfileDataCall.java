/*
 * Fixes ApiResponse's payload as a Profile, the same shape as ProfileContactCall.
 */
package com.mirotra.customer.core.profile.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.profile.network.model.Profile;

public class ProfileDataCall extends ApiResponse<Profile> {
}
