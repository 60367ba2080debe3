/*
 * Implements PromoRepository by handing RequestExecutor a lambda that gets PromoApi from
 * ApiLocator and builds the Retrofit Call. RequestExecutor turns that lambda into a Single. The
 * filter is wrapped in a FilteredPromosRequest, and the two token calls read the token from
 * PosAccount.
 */
package com.mirotra.customer.core.promo.network;

import app.common.utils.ApiLocator;
import app.store.model.StoreFilter;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.promo.network.model.FilteredPromosRequest;
import com.mirotra.customer.core.promo.network.response.FilteredPromosResponse;
import com.mirotra.customer.core.promo.network.response.PersonalPromosResponse;
import com.mirotra.customer.core.promo.network.response.PromoDetailsResponse;

import rx.Single;

public class PromoRepositoryImpl implements PromoRepository {

    @Override
    public Single<FilteredPromosResponse> getFilteredPromos(StoreFilter filter) {
        return RequestExecutor.execute(() -> ApiLocator.getPromoApi().getFilteredPromos(new FilteredPromosRequest(filter)));
    }

    @Override
    public Single<PromoDetailsResponse> getPromoDetails(String promoId) {
        // The API and the token are looked up when the lambda runs, not when this method is
        // called.
        return RequestExecutor.execute(() -> ApiLocator.getPromoApi().getPromoDetails(promoId, PosAccount.getAuthToken()));
    }

    @Override
    public Single<PersonalPromosResponse> getPersonalPromos() {
        return RequestExecutor.execute(() -> ApiLocator.getPromoApi().getPersonalPromos(PosAccount.getAuthToken()));
    }
}
