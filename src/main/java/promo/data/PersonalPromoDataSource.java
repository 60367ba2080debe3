/*
 * Loads the signed-in account's personal promo awards from PromoApi in one request keyed by the
 * PosAccount token. It runs updateProgress on each award and hands the whole list to the paging
 * library as the initial load. loadRange supplies nothing, so the initial load is the only data.
 * Progress and failures go through initialState and retryAction, and the factory builds and
 * publishes a fresh source on each create().
 */
package promo.data;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;

import app.paging.PagingDataSource;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.promo.network.model.PromoAward;
import com.mirotra.customer.core.promo.network.response.PersonalPromosResponse;

import java.util.ArrayList;
import java.util.List;

public class PersonalPromoDataSource extends PagingDataSource<PromoAward> {
    private final PromoApi promoApi;

    public PersonalPromoDataSource(PromoApi promoApi) {
        this.promoApi = promoApi;
    }

    private void requestPersonalPromos(
            int first,
            int pageSize,
            boolean needTotalCount,
            RequestExecutor.SuccessCallback<PersonalPromosResponse> successCallback,
            RequestExecutor.ErrorCallback errorCallback) {

        // The call depends only on the account token; first, pageSize and needTotalCount do not
        // reach the request, so the whole response forms one page.
        RequestExecutor.execute(promoApi.getPersonalPromos(PosAccount.getToken()), successCallback, errorCallback);
    }

    private void prepareItems(List<PromoAward> tenantList) {
        // Runs updateProgress on every award before the list reaches the callback, so whatever it
        // computes is ready before rows are bound.
        for (PromoAward award : tenantList) {
            award.updateProgress();
        }
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<PromoAward> callback) {
        int first = params.requestedStartPosition;
        int pageSize = params.requestedLoadSize;

        initialState.postValue(NetworkState.RUNNING);

        requestPersonalPromos(first, pageSize, params.placeholdersEnabled, (response) -> {
            retryAction = null;

            List<PromoAward> tenantList = response.result.results != null ? response.result.results : new ArrayList<>();
            prepareItems(tenantList);
            // No total count is passed, only the items and their start position.
            callback.onResult(tenantList, first);
            initialState.postValue(NetworkState.SUCCESS);
        }, (ex) -> {
            // The retry repeats loadInitial with the same params and callback.
            retryAction = () -> loadInitial(params, callback);
            NetworkState errorState = NetworkState.failed(ApiHelper.toErrorMessage(ex, Application.getInstance()).getMessage());
            initialState.postValue(errorState);
        });
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<PromoAward> callback) {
        // Returns an empty list for every range, so paging never receives items beyond the initial
        // load.
        callback.onResult(new ArrayList<>());
    }

    public static class PersonalPromoDataSourceFactory extends PagingSourceFactory<PersonalPromoDataSource, PromoAward> {
        private final PromoApi promoApi;

        public PersonalPromoDataSourceFactory(PromoApi promoApi) {
            this.promoApi = promoApi;
        }

        @Override
        public DataSource<Integer, PromoAward> create() {
            // Each create() builds a new source with the same API and posts it to sourceLiveData
            // for observers.
            PersonalPromoDataSource source = new PersonalPromoDataSource(promoApi);
            this.sourceLiveData.postValue(source);
            return source;
        }
    }
}
