/*
 * Builds the paged message feed for the list screen and packages it as an ObservedResource. A
 * single factory feeds a LivePagedListBuilder that uses pages of ten and no placeholders. Two
 * state streams follow whichever source the factory created last. Two actions are exposed: one
 * invalidates the current source, the other retries its last failed load.
 */
package app.messages.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.common.utils.ApiLocator;
import app.messages.paging.MessagesDataSource;
import app.model.ObservedResource;
import app.paging.PagingDataSource;
import app.ui.viewmodel.BaseListViewModel;

import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.messages.network.MessagesApi;
import com.mirotra.customer.core.messages.network.model.Message;

public class MessagesListViewModel extends BaseListViewModel<Message> {
    private static final String TAG = "MessagesListViewModel";
    private static final int PAGE_SIZE = 10;

    public MessagesListViewModel(Application application, SavedStateHandle state) {
        super(application, state);
    }

    private ObservedResource<Message> buildPagedList(MessagesApi api, int pageSize) {
        MessagesDataSource.MessagesDataSourceFactory messagesDataSourceFactory = new MessagesDataSource.MessagesDataSourceFactory(api);

        // Because placeholders are disabled, loadInitial sees placeholdersEnabled as false, so no
        // total count is ever requested.
        PagedList.Config pagedListConfig = new PagedList.Config.Builder().setPageSize(pageSize).setEnablePlaceholders(false).build();
        LiveData<PagedList<Message>> liveDataPagedList = new LivePagedListBuilder<>(messagesDataSourceFactory, pagedListConfig).build();

        // switchMap re-subscribes to the new source's state after each invalidation, so the state
        // never stays tied to a discarded source.
        LiveData<NetworkState> networkState = Transformations.switchMap(messagesDataSourceFactory.getSource(), PagingDataSource::getNetworkState);
        LiveData<NetworkState> initialState = Transformations.switchMap(messagesDataSourceFactory.getSource(), PagingDataSource::getInitialState);

        return new ObservedResource<>(liveDataPagedList, networkState, initialState,
                () -> {
                    MessagesDataSource offersDataSource = messagesDataSourceFactory.getSource().getValue();
                    if (offersDataSource != null) {
                        // The first action runs invalidate() on the current source, and the fragment
                        // wires it to pull-to-refresh and the empty-state button.
                        offersDataSource.invalidate();
                    }
                },
                () -> {
                    // The retry action does nothing before the factory has created a source;
                    // otherwise it reruns the stored retryAction of the current source.
                    MessagesDataSource offersDataSource = messagesDataSourceFactory.getSource().getValue();
                    if (offersDataSource != null) {
                        offersDataSource.retry();
                    }
                });
    }

    @Override
    protected LiveData<ObservedResource<Message>> createSource() {
        MessagesApi api = ApiLocator.getMessagesApi();
        MutableLiveData<ObservedResource<Message>> resultLiveData = new MutableLiveData<>();
        // The resource is built once and delivered through postValue, so observers receive it on
        // the main thread rather than synchronously here.
        resultLiveData.postValue(buildPagedList(api, PAGE_SIZE));
        return resultLiveData;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
