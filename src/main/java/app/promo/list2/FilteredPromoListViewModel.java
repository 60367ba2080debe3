/*
 * Provides a paged list of promos for the currently selected store filter. createSource exposes a
 * LiveData that turns each filter value into a fresh ObservedResource. Every filter change
 * therefore builds a new data source factory and a new paged list. The constructor seeds the
 * filter with the one saved in the store filter manager. selectFilter saves a new filter there
 * before publishing it. titleRes follows the selected filter's condition count.
 */
package app.promo.list2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import app.model.ObservedResource;
import app.common.utils.ApiLocator;
import app.paging.PagingDataSource;
import app.store.model.StoreFilter;
import app.ui.viewmodel.BaseListViewModel;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.promo.network.model.PromoWithTenant;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import promo.data.FilteredPromoDataSource;

public class FilteredPromoListViewModel extends BaseListViewModel<PromoWithTenant> {
    private static final String TAG = "FilteredPromoListViewModel";
    private static final int PAGE_SIZE = 10;

    // set by createSource()
    private MutableLiveData<StoreFilter> selectedFilter;
    /**
     * Number of conditions in the selected filter, or 0 when no filter is set.
     */
    public final LiveData<Integer> titleRes;

    public FilteredPromoListViewModel(Application application, SavedStateHandle owner) {
        super(application, owner);

        // selectedFilter must already exist at this point, since createSource() is the only place
        // that assigns it.
        titleRes = Transformations.map(selectedFilter, filter -> filter != null ? filter.getConditionCount() : 0);

        // restore the last saved filter
        selectedFilter.setValue(getCustomApplication().getCurrentComponent().getStoreFilterManager().getPromoFilter());
    }

    private ObservedResource<PromoWithTenant> createPromoList(PromoApi api,
                                                              StoreFilter filter,
                                                              int pageSize) {

        FilteredPromoDataSource.FilteredPromoDataSourceFactory factory =
                new FilteredPromoDataSource.FilteredPromoDataSourceFactory(api, filter);

        // Pages hold PAGE_SIZE items and placeholders are off, so the list holds only rows that
        // have loaded.
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setPageSize(pageSize);
        configBuilder.setEnablePlaceholders(false);
        PagedList.Config config = configBuilder.build();

        LiveData pagedList = new LivePagedListBuilder<>(factory, config).build();
        // switchMap follows the latest data source the factory published, so the state keeps
        // tracking after an invalidate creates a new source.
        LiveData networkState = Transformations.switchMap(factory.getSource(), PagingDataSource::getNetworkState);
        LiveData initialState = Transformations.switchMap(factory.getSource(), PagingDataSource::getInitialState);

        // Refresh invalidates the current source and retry retries it. Both do nothing until a
        // source exists.
        return new ObservedResource<>(pagedList, networkState, initialState, () -> {
            FilteredPromoDataSource source = factory.getSource().getValue();
            if (source != null) source.invalidate();
        }, () -> {
            FilteredPromoDataSource source = factory.getSource().getValue();
            if (source != null) source.retry();
        });
    }

    @Override
    protected LiveData<ObservedResource<PromoWithTenant>> createSource() {
        selectedFilter = new MutableLiveData<>();
        // Each filter value, null included, produces a new resource with its own factory.
        return Transformations.map(selectedFilter, filter ->
                createPromoList(ApiLocator.getPromoApi(), filter, PAGE_SIZE));
    }

    public LiveData<StoreFilter> getSelectedFilter() {
        return selectedFilter;
    }

    public void selectFilter(StoreFilter filter) {
        // The filter is saved before it is published, so a later restore through the constructor
        // sees it. setValue must run on the main thread.
        getCustomApplication().getCurrentComponent().getStoreFilterManager().saveFilter(filter);
        selectedFilter.setValue(filter);
    }

    @Override
    protected String getTag() {
        return FilteredPromoListViewModel.TAG;
    }

    public int getTitleRes() {
        return R.string.promo_title_common;
    }
}
