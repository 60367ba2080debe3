package app.homescreen.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.r;
import androidx.lifecycle.w;

import b.r.g_2;

import app.model.ObservedResource;
import app.homescreen.loader.HomeScreenDataSource;
import app.paging.PagingDataSource;
import app.ui.viewmodel.BaseListViewModel;
import app.util.ApiLocator;

import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.homescreen.network.HomeScreenApi;
import com.mirotra.customer.core.homescreen.network.model.ContainerContent;

public class HomeScreenListViewModel extends BaseListViewModel<ContainerContent> {
    private static final String TAG = "HomeScreenListViewModel";
    private static final int PAGE_SIZE = 10;

    public HomeScreenListViewModel(Application app, w state) {
        super(app, state);
    }

    /**
     * Builds a paged list with placeholders off, so positions exist only for loaded items. State
     * and initial state follow the current data source, so after a refresh they switch to the new
     * source.
     */
    private ObservedResource<ContainerContent> createPager(HomeScreenApi homeScreenApi, int pageSize) {
        HomeScreenDataSource.HomeScreenSourceFactory sourceFactory =
                new HomeScreenDataSource.HomeScreenSourceFactory(homeScreenApi);
        g_2.f_2.a_2 configBuilder = new g_2.f_2.a_2();
        configBuilder.c(pageSize);
        // With placeholders off, adapter items are never null for unloaded pages.
        configBuilder.b(false);
        g_2.f_2 config = configBuilder.a();

        LiveData<g_2<ContainerContent>> list = new b.r.e_2<>(sourceFactory, config).a();
        LiveData<NetworkState> state = Transformations.c(sourceFactory.getSource(),
                PagingDataSource::getNetworkState);
        LiveData<NetworkState> startState = Transformations.c(sourceFactory.getSource(),
                PagingDataSource::getInitialState);

        return new ObservedResource<>(list,
                state,
                startState,
                () -> {
                    // Reads the current source at call time, because each refresh replaces it. A
                    // source not yet created makes the call a no-op.
                    HomeScreenDataSource value = sourceFactory.getSource().e();
                    if (value != null) value.d();
                },
                () -> {
                    PagingDataSource value = sourceFactory.getSource().e();
                    if (value != null) value.retry();
                });
    }

    @Override
    protected LiveData<ObservedResource<ContainerContent>> createSource() {
        // The pager is created once per view model, so it survives configuration changes, and its
        // page size is fixed at 10.
        r<ObservedResource<ContainerContent>> liveData = new r<>();
        liveData.l(createPager(ApiLocator.getHomeScreenApi(), PAGE_SIZE));
        return liveData;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
