/*
 * Provides the paged news list as an ObservedResource that bundles the paged items, the network
 * and initial load states, and refresh and retry actions. createSource builds it once from the
 * news API with pages of ten and posts it to LiveData.
 */
package news.list.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.paging.PagingDataSource;
import app.ui.viewmodel.BaseListViewModel;
import app.common.utils.ApiLocator;
import app.model.ObservedResource;
import app.news.paging.NewsPagingSource;

import com.mirotra.customer.core.news.network.NewsApi;
import com.mirotra.customer.core.news.network.model.NewsListItem;

public class NewsListViewModel extends BaseListViewModel<NewsListItem> {

    /** Tag of this view model */
    private static final String TAG = "NewsListViewModel";

    /** Size of news page */
    private static final int PAGE_SIZE = 10;

    public NewsListViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
    }

    /**
     * Builds news list with given pages size.
     *
     * @param newsApi  news api
     * @param pageSize page size
     * @return observed resource with the paged news list
     */
    private ObservedResource<NewsListItem> buildNewsList(NewsApi newsApi, int pageSize) {
        NewsPagingSource.Factory factory = new NewsPagingSource.Factory(newsApi);

        /* Paging config */
        PagedList.Config.Builder movieBuilder = new PagedList.Config.Builder();
        movieBuilder.setPageSize(pageSize);
        // With placeholders off, the list holds only loaded items and grows as pages arrive.
        movieBuilder.setEnablePlaceholders(false);
        PagedList.Config movieConfig = movieBuilder.build();

        /* Create the paged list */
        LivePagedListBuilder newsPagedList =
                new LivePagedListBuilder<>(factory, movieConfig);
        LiveData newsList = newsPagedList.build();

        /* Resolve network and initial load state */
        LiveData networkState =
                Transformations.switchMap(factory.getSource(), PagingDataSource::getNetworkState);
        LiveData initialState =
                Transformations.switchMap(factory.getSource(), PagingDataSource::getInitialState);

        /* Refresh and retry actions */
        Runnable refresh = () -> {
            NewsPagingSource pagingSource = (NewsPagingSource) factory.getSource().getValue();
            if (pagingSource != null) pagingSource.invalidate();
        };
        Runnable retry = () -> {
            NewsPagingSource pagingSource = (NewsPagingSource) factory.getSource().getValue();
            if (pagingSource != null) pagingSource.retry();
        };

        // The same factory backs every part, so refresh and retry act on the list being observed.
        return new ObservedResource<>(
                newsList, networkState, initialState, refresh, retry);
    }

    @Override
    protected LiveData<ObservedResource<NewsListItem>> createSource() {
        MutableLiveData<ObservedResource<NewsListItem>> result = new MutableLiveData<>();

        /* Create the paged list */
        ObservedResource<NewsListItem> data = buildNewsList(ApiLocator.getNewsApi(), PAGE_SIZE);
        // postValue hands the value over asynchronously, so observers receive it on the main
        // thread after this method returns.
        result.postValue(data);

        return result;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
