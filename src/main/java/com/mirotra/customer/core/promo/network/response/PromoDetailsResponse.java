/*
 * The payload is a single PromoAward, not a list, holding one promo's details.
 */
package com.mirotra.customer.core.promo.network.response;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.promo.network.model.PromoAward;

public class PromoDetailsResponse extends ApiResponse<PromoAward> {
}
