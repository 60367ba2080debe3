/*
 * Fetches promos matching a StoreFilter from PromoApi, one position range at a time, for
 * positional paging. loadInitial reports its progress through initialState, and loadRange reports
 * later pages through networkState. On a failed request, retryAction stores a lambda that repeats
 * the same call with the same params and callback, and a success clears it. The nested factory
 * builds a new source on each create() and posts it to sourceLiveData.
 */
package promo.data;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;

import app.paging.PagingDataSource;
import app.store.model.StoreFilter;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.promo.network.model.FilteredPromosRequest;
import com.mirotra.customer.core.promo.network.model.PromoWithTenant;
import com.mirotra.customer.core.promo.network.response.FilteredPromosResponse;

import java.util.ArrayList;
import java.util.List;

public class FilteredPromoDataSource extends PagingDataSource<PromoWithTenant> {
    private final PromoApi promoApi;
    private final StoreFilter regionSettings;

    public FilteredPromoDataSource(PromoApi promoApi, StoreFilter regionSettings) {
        this.promoApi = promoApi;
        this.regionSettings = regionSettings;
    }

    private void requestPromos(
            int first,
            int pageSize,
            boolean needTotalCount,
            RequestExecutor.SuccessCallback<FilteredPromosResponse> successCallback,
            RequestExecutor.ErrorCallback errorCallback) {
        // The request carries the filter, the start offset, the page size and whether the server
        // should return a total count.
        FilteredPromosRequest request = new FilteredPromosRequest(regionSettings, first, pageSize, needTotalCount);
        RequestExecutor.execute(promoApi.getFilteredPromos(request), successCallback, errorCallback);
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<PromoWithTenant> callback) {
        int first = params.requestedStartPosition;
        int pageSize = params.requestedLoadSize;

        initialState.postValue(NetworkState.RUNNING);

        // placeholdersEnabled is sent as needTotalCount, so a total is requested only when
        // placeholders are on.
        requestPromos(first, pageSize, params.placeholdersEnabled, (response) -> {
            this.retryAction = null;

            // Null results become an empty list, so the callback always receives a list.
            List<PromoWithTenant> tenantList = response.result.results != null ? response.result.results : new ArrayList<>();

            // When a count is present, the three-argument onResult gives paging the full size. For
            // example, first 0 with 20 results and count 57 yields 57 positions. Without a count,
            // only the loaded items and their start position are reported.
            if (response.result.count == null) {
                callback.onResult(tenantList, first);
            } else {
                callback.onResult(tenantList, first, response.result.count);
            }

            initialState.postValue(NetworkState.SUCCESS);
        }, (ex) -> {
            // The retry reuses the same params and callback, so it reloads exactly this initial
            // range.
            this.retryAction = () -> this.loadInitial(params, callback);
            // The exception is turned into a user-facing message through ApiHelper before it is
            // posted as a failed state.
            NetworkState errorState = NetworkState.failed(ApiHelper.toErrorMessage(ex, Application.getInstance()).getMessage());
            initialState.postValue(errorState);
        });
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<PromoWithTenant> callback) {
        networkState.postValue(NetworkState.RUNNING);

        // Later ranges never ask for a total count, since the size is settled by the initial load.
        requestPromos(params.startPosition, params.loadSize, false, (response) -> {
            this.retryAction = null;

            List<PromoWithTenant> tenantList = response.result.results != null ? response.result.results : new ArrayList<>();
            callback.onResult(tenantList);

            networkState.postValue(NetworkState.SUCCESS);
        }, (ex) -> {
            // A failed range keeps a retry that requests the same start position and size again.
            this.retryAction = () -> this.loadRange(params, callback);
            NetworkState errorState = NetworkState.failed(ApiHelper.toErrorMessage(ex, Application.getInstance()).getMessage());
            networkState.postValue(errorState);
        });
    }

    /**
     * Each create() call builds a source with the same API and filter. Posting it to
     * sourceLiveData lets observers reach the current instance.
     */
    public static class FilteredPromoDataSourceFactory extends PagingSourceFactory<FilteredPromoDataSource, PromoWithTenant> {
        private final PromoApi promoApi;
        private final StoreFilter regionSettings;

        public FilteredPromoDataSourceFactory(PromoApi promoApi, StoreFilter regionSettings) {
            this.promoApi = promoApi;
            this.regionSettings = regionSettings;
        }

        @Override
        public DataSource<Integer, PromoWithTenant> create() {
            FilteredPromoDataSource source = new FilteredPromoDataSource(promoApi, regionSettings);
            this.sourceLiveData.postValue(source);
            return source;
        }
    }
}
