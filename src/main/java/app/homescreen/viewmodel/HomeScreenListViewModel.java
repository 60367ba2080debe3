/*
 * Supplies the home screen's paged content. createSource builds a pager over HomeScreenApi with
 * pages of 10 items and no placeholders. It wraps the PagedList, two network-state streams and
 * reload and retry actions in an ObservedResource for BaseListViewModel. The state streams follow,
 * through switchMap, whichever HomeScreenDataSource the factory's getSource currently holds, and
 * both actions act on that same current source.
 */
package app.homescreen.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.model.ObservedResource;
import app.homescreen.loader.HomeScreenDataSource;
import app.paging.PagingDataSource;
import app.ui.viewmodel.BaseListViewModel;
import app.common.utils.ApiLocator;

import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.homescreen.network.HomeScreenApi;
import com.mirotra.customer.core.homescreen.network.model.ContainerContent;

public class HomeScreenListViewModel extends BaseListViewModel<ContainerContent> {
    private static final String TAG = "HomeScreenListViewModel";
    private static final int PAGE_SIZE = 10;

    public HomeScreenListViewModel(Application app, SavedStateHandle state) {
        super(app, state);
    }

    /**
     * With placeholders off the list holds only loaded items, so its size counts real containers.
     * The fragment relies on this for its empty check.
     */
    private ObservedResource<ContainerContent> createPager(HomeScreenApi homeScreenApi, int pageSize) {
        HomeScreenDataSource.HomeScreenSourceFactory sourceFactory =
                new HomeScreenDataSource.HomeScreenSourceFactory(homeScreenApi);
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setPageSize(pageSize);
        configBuilder.setEnablePlaceholders(false);
        PagedList.Config config = configBuilder.build();

        LiveData<PagedList<ContainerContent>> list = new LivePagedListBuilder<>(sourceFactory, config).build();
        // switchMap moves to the new source's stream whenever the factory posts a new source and
        // stops following the old one. state follows getNetworkState, and startState follows
        // getInitialState.
        LiveData<NetworkState> state = Transformations.switchMap(sourceFactory.getSource(),
                PagingDataSource::getNetworkState);
        LiveData<NetworkState> startState = Transformations.switchMap(sourceFactory.getSource(),
                PagingDataSource::getInitialState);

        return new ObservedResource<>(list,
                state,
                startState,
                () -> {
                    HomeScreenDataSource value = sourceFactory.getSource().getValue();
                    if (value != null) value.invalidate();
                },
                () -> {
                    PagingDataSource value = sourceFactory.getSource().getValue();
                    if (value != null) value.retry();
                });
    }

    @Override
    protected LiveData<ObservedResource<ContainerContent>> createSource() {
        MutableLiveData<ObservedResource<ContainerContent>> liveData = new MutableLiveData<>();
        // postValue delivers on the main thread later, so getValue right after this call still
        // returns null.
        liveData.postValue(createPager(ApiLocator.getHomeScreenApi(), PAGE_SIZE));
        return liveData;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
