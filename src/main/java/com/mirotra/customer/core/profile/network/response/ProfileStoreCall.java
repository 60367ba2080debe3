/*
 * Fixes ApiResponse's payload type as a store network Image.
 */
package com.mirotra.customer.core.profile.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.store.network.model.Image;

public class ProfileStoreCall extends ApiResponse<Image> {
}
