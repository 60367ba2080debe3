/*
 * Exposes the promo calls as rx Singles, so a subscriber gets exactly one result or one error. No
 * method takes the auth token as a parameter, so the implementation must supply it.
 */
package com.mirotra.customer.core.promo.network;

import app.store.model.StoreFilter;

import com.mirotra.customer.core.promo.network.response.FilteredPromosResponse;
import com.mirotra.customer.core.promo.network.response.PersonalPromosResponse;
import com.mirotra.customer.core.promo.network.response.PromoDetailsResponse;

import rx.Single;

public interface PromoRepository {
    Single<FilteredPromosResponse> getFilteredPromos(StoreFilter filter);

    Single<PromoDetailsResponse> getPromoDetails(String promoId);

    Single<PersonalPromosResponse> getPersonalPromos();
}
