/*
 * Loads pages of messages from the messages API for a positional paged list and reports progress
 * through two LiveData states kept by the base class. Both the first load and each later range go
 * through loadMessages, which sends one request limited to four message types and carrying a
 * DistanceFilter on the Created field. A failure stores a retryAction that repeats the same load
 * with the same params and callback, and a success clears it. The nested factory builds a fresh
 * source on each create() and posts it to sourceLiveData, so observers can follow whichever source
 * is current.
 */
package app.messages.paging;

import androidx.paging.DataSource;

import app.paging.PagingDataSource;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.messages.network.MessagesApi;
import com.mirotra.customer.core.messages.network.model.Message;
import com.mirotra.customer.core.messages.network.model.MessageListRequest;
import com.mirotra.customer.core.messages.network.model.MessageType;
import com.mirotra.customer.core.messages.network.response.MessagesResponse;
import com.mirotra.customer.core.store.network.model.DistanceFilter;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagesDataSource extends PagingDataSource<Message> {

    /**
     * Field name the server filters on for the message type condition built in loadMessages.
     */
    public static final String TYPE_FIELD = "Type";

    private final MessagesApi api;

    public MessagesDataSource(MessagesApi api) {
        this.api = api;
    }

    /**
     * Shared by both load paths: offset and pageSize go into the request unchanged, and
     * includeTotalCount asks the server to also return the total number of matching messages.
     */
    private void loadMessages(int offset,
                              int pageSize,
                              boolean includeTotalCount,
                              RequestExecutor.SuccessCallback<MessagesResponse> successCallback,
                              RequestExecutor.ErrorCallback errorCallback) {

        DistanceFilter createdFilter = new DistanceFilter("Created", true);
        // Only the message types shown in the list
        FilterCondition typeFilter = new FilterCondition(Arrays.asList(MessageType.SYSTEM.getCode(), MessageType.PROMO.getCode(), MessageType.INFORMATIVE.getCode(), MessageType.PROMOCODE.getCode()), TYPE_FIELD, FilterClause.ComparisonOperator.WHERE_IN, FilterClause.FilterJoin.AND);

        MessageListRequest request = new MessageListRequest(offset, pageSize, includeTotalCount, createdFilter, typeFilter);

        // The token is read from PosAccount on every call, so a retry or reload sends whatever
        // token is current at that moment.
        RequestExecutor.execute(api.getFilteredMessages(request, PosAccount.getToken()), successCallback, errorCallback);
    }

    @Override
    public void loadInitial(LoadInitialParams params, LoadInitialCallback<Message> callback) {
        final int offset = params.requestedStartPosition;
        final int limit = params.requestedLoadSize;

        // The first page reports on initialState rather than networkState, so a full-screen load
        // can be told apart from loading a later page.
        initialState.postValue(NetworkState.RUNNING);

        // The total count is requested only when params.placeholdersEnabled asks for it; later
        // ranges never ask.
        loadMessages(
                offset,
                limit,
                params.placeholdersEnabled,
                result -> {
                    retryAction = null;
                    // A null result list becomes an empty list, so the paging callback is always
                    // handed a list.
                    List<Message> messageList = result.result.results != null ? result.result.results : new ArrayList<>();
                    // With no total, the two-argument onResult is used and the list learns no
                    // size. For example, with offset 0, ten items and a total of 25, the
                    // three-argument form tells the list that 25 positions exist.
                    if (result.result.total == null) {
                        callback.onResult(messageList, offset);
                    } else {
                        callback.onResult(messageList, offset, result.result.total);
                    }
                    initialState.postValue(NetworkState.SUCCESS);
                },
                error -> {
                    // The retry captures the original params and callback, so running it requests
                    // the same start position and size again.
                    retryAction = () -> loadInitial(params, callback);
                    // The error is turned into a readable message with the application context
                    // before it is posted as a failed state.
                    NetworkState networkState = NetworkState.failed(ApiHelper.toErrorMessage(error, Application.getInstance()).getMessage());
                    initialState.postValue(networkState);
                });
    }

    @Override
    public void loadRange(LoadRangeParams params, LoadRangeCallback<Message> callback) {
        // Later ranges report on networkState, leaving initialState as it was after the first
        // load.
        networkState.postValue(NetworkState.RUNNING);

        loadMessages(
                params.startPosition, params.loadSize, false,
                result -> {
                    retryAction = null;
                    callback.onResult(result.result.results != null ? result.result.results : new ArrayList<>());
                    networkState.postValue(NetworkState.SUCCESS);
                },
                error -> {
                    // Same retry pattern as the initial load, but it repeats this range.
                    retryAction = () -> loadRange(params, callback);
                    NetworkState networkState = NetworkState.failed(ApiHelper.toErrorMessage(error, Application.getInstance()).getMessage());
                    // Qualified with MessagesDataSource.this because the local networkState
                    // variable shadows the field.
                    MessagesDataSource.this.networkState.postValue(networkState);
                });
    }

    public static class MessagesDataSourceFactory extends PagingSourceFactory<MessagesDataSource, Message> {
        private final MessagesApi api;

        public MessagesDataSourceFactory(MessagesApi api) {
            this.api = api;
        }

        @Override
        public DataSource<Integer, Message> create() {
            MessagesDataSource dataSource = new MessagesDataSource(api);
            // Posting each new source lets switchMap observers move their state subscriptions to
            // the source that replaced an invalidated one.
            sourceLiveData.postValue(dataSource);
            return dataSource;
        }
    }
}
