/*
 * Loads the home screen as a single positional page of containers and reshapes it before handing
 * it to the paging library. loadInitial fetches the screen, using the last known location when
 * there is one. It then shrinks QR cards when no points container is present, merges a new-items
 * and a popular-items container into one combined row, and inserts a login row near the top. Range
 * loads send no request and never call their callback. Both load paths report RUNNING, SUCCESS or
 * FAILED through the inherited initialState and leave a retryAction on failure, and the factory
 * publishes each new source so it can be observed.
 */
package app.homescreen.loader;

import android.text.TextUtils;

import androidx.paging.DataSource;

import app.common.helpers.CollectionUtils;
import app.paging.PagingDataSource;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.homescreen.network.HomeScreenApi;
import com.mirotra.customer.core.homescreen.network.model.CardInfo;
import com.mirotra.customer.core.homescreen.network.model.ContainerContent;
import com.mirotra.customer.core.homescreen.network.response.HomeScreenResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static app.homescreen.adapter.HomeScreenAdapter.ItemType.TYPE_LOGIN;
import static app.homescreen.adapter.HomeScreenAdapter.ItemType.TYPE_NEW_AND_POP_ITEMS;
import static app.homescreen.adapter.HomeScreenAdapter.ItemType.TYPE_NEW_ITEM;
import static app.homescreen.adapter.HomeScreenAdapter.ItemType.TYPE_POINTS;
import static app.homescreen.adapter.HomeScreenAdapter.ItemType.TYPE_POPULAR_ITEMS;
import static app.homescreen.adapter.HomeScreenAdapter.ItemType.TYPE_QR;
import static app.homescreen.adapter.HomeScreenAdapter.ItemType.TYPE_SMALL_QR;

public class HomeScreenDataSource extends PagingDataSource<ContainerContent> {

    private static final int INITIAL_PAGE = 1;
    private static final int PAGE_SIZE = 2;

    private final HomeScreenApi homeScreenApi;

    public HomeScreenDataSource(HomeScreenApi api) {
        homeScreenApi = api;
    }

    /**
     * Only isFirst false sends a request; true just posts SUCCESS and calls neither callback. The
     * location text is empty only when there is no last location, and then the token-only call is
     * used.
     */
    private void requestHomeScreen(int offset, int limit, boolean isFirst, RequestExecutor.SuccessCallback<HomeScreenResponse> successCallback, RequestExecutor.ErrorCallback errorCallback) {
        if (!isFirst) {
            PosLocation location = Application.getComponent().getHomescreenApi().getLastLocation();
            String longitude = location != null ? String.valueOf(location.getLongitude()) : null;
            String latitude = location != null ? String.valueOf(location.getLatitude()) : null;
            RequestExecutor.execute(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)
                    ? homeScreenApi.getHomeScreen(PosAccount.getToken())
                    : homeScreenApi.getHomeScreen(latitude, longitude, PosAccount.getToken()), successCallback, errorCallback);
        } else{
            initialState.postValue(NetworkState.SUCCESS);
        }
    }

    @Override
    public void loadInitial(LoadInitialParams params, LoadInitialCallback<ContainerContent> callback) {
        int offset = params.requestedStartPosition;
        int itemsLoadedBySingleQuery = params.requestedLoadSize;
        initialState.postValue(NetworkState.RUNNING);

        requestHomeScreen(offset, itemsLoadedBySingleQuery, false, response -> {
            retryAction = null;
            List<ContainerContent> lastItems = new ArrayList<>();
            if (response != null && response.result != null) {
                if (response.result.results != null)
                    lastItems = response.result.results;
                else
                    lastItems = new ArrayList<>();
            }
        int receivedSize = lastItems.size();
        int iterated = 0;
        int iterated2 = 0;
        int row = 0;
        int row2 = 0;
        int isLogin = 0;
        int isCard = 0;

        // Records the index of the last new-items and the last popular-items container and counts
        // how many such containers there are. It also notes any points container and whether a QR
        // container's card info has size 1.
        for (Object item : lastItems) {
            if (((ContainerContent) item).containerType.equals(TYPE_NEW_ITEM.getContainerId())) {
                iterated++;
                row = iterated2;
            }
            if (((ContainerContent) item).containerType.equals(TYPE_POPULAR_ITEMS.getContainerId())) {
                iterated++;
                row2 = iterated2;
            }
            if (((ContainerContent) item).containerType.equals(TYPE_POINTS.getContainerId())) {
                isLogin = 1;
            }
            if (((ContainerContent) item).containerType.equals(TYPE_QR.getContainerId())) {
                // The QR container's content is turned back into JSON text and parsed as CardInfo
                // to read its size.
                CardInfo cardInfo = JsonUtils.fromJson(((ContainerContent) item).content.toString(), CardInfo.class);
                if (cardInfo.size == 1) {
                    isCard = 1;
                }
            }
            iterated2++;
        }
        // QR containers become small ones only when a size-1 card is present and no points
        // container is.
        if (isCard == 1 && isLogin == 0) {
            for (ContainerContent item : lastItems) {
                if (item.containerType.equals(TYPE_QR.getContainerId())) {
                    item.containerType = TYPE_SMALL_QR.getContainerId();
                }
            }
        }

        // Runs on exactly two new/popular containers. Example: [A, NEW, B, POP] gives row 1 and
        // row2 3; both are removed to leave [A, B], and the combined row goes in at 1, giving [A,
        // combined, B]. With two of the same type, the other index stays 0 and the map keeps the
        // later content.
        if (iterated == 2) {
            ContainerContent containerContent = new ContainerContent();
            containerContent.setContainerType(TYPE_NEW_AND_POP_ITEMS.getContainerId());
            ContainerItemMap mMap = new ContainerItemMap(this);
            for (Iterator<ContainerContent> iterator = lastItems.iterator(); iterator.hasNext(); ) {
                ContainerContent item = iterator.next();
                if (item.containerType.equals(TYPE_NEW_ITEM.getContainerId())) {
                    mMap.put(TYPE_NEW_ITEM.getContainerId(), item.content.toString());
                    iterator.remove();
                }
                if (item.containerType.equals(TYPE_POPULAR_ITEMS.getContainerId())) {
                    mMap.put(TYPE_POPULAR_ITEMS.getContainerId(), item.content.toString());
                    iterator.remove();
                }
            }
            containerContent.content = mMap;
            lastItems.add(Math.min(row, row2), containerContent);
        }

        ContainerContent singleItemLogin = new ContainerContent();
        singleItemLogin.setContainerType(TYPE_LOGIN.getContainerId());

        // The login row goes at index 1, or at 2 when the server count is 3 or more, so a count of
        // 5 puts it third.
        if (response != null && response.result != null && response.result.count > 0) {
            int position = 1;
            if (response.result.count >= 3)
                position = 2;
            lastItems.add(position, singleItemLogin);
        }
            // A result with no list is reported without a total; otherwise the server count,
            // adjusted for the reshaped rows, is given.
            if (response != null && response.result != null && response.result.results == null && CollectionUtils.isEmpty(lastItems)) {
                callback.onResult(lastItems, offset);
            } else if (response != null && response.result != null) {
                // Example: 5 received rows with no pair to merge, plus the login row, make 6 rows,
                // so the total is 5 + 6 - 5 = 6.
                callback.onResult(lastItems, offset, response.result.count + lastItems.size() - receivedSize);
            }
        // Posted even when the response or its result is null, in which case no onResult call is
        // made.
        initialState.postValue(NetworkState.SUCCESS);
            }, error -> {
                // The retry reruns the same load with the original params and callback.
                retryAction = () -> loadInitial(params, callback);
                NetworkState state = NetworkState.failed(ApiHelper.toErrorMessage(error, Application.getInstance()).getMessage());
                initialState.postValue(state);
            });
    }

    @Override
    public void loadRange(LoadRangeParams params, LoadRangeCallback<ContainerContent> callback) {
        int offset = params.startPosition;
        initialState.postValue(NetworkState.RUNNING);
        // Passes isFirst true, so no request goes out and the state moves from RUNNING straight to
        // SUCCESS.
        requestHomeScreen(offset, params.loadSize, true, response -> {
            retryAction = null;
            List<ContainerContent> lastItems = response.result.results != null ? response.result.results : new ArrayList<>();
            callback.onResult(lastItems);
            initialState.postValue(NetworkState.SUCCESS);
        }, error -> {
            retryAction = () -> loadRange(params, callback);
            NetworkState state = NetworkState.failed(ApiHelper.toErrorMessage(error, Application.getInstance()).getMessage());
            initialState.postValue(state);
        });
    }

    public static class HomeScreenSourceFactory extends PagingDataSource.PagingSourceFactory<HomeScreenDataSource, ContainerContent> {

        private final HomeScreenApi api;

        public HomeScreenSourceFactory(HomeScreenApi api) {
            super();
            this.api = api;
        }

        @Override
        public DataSource<Integer, ContainerContent> create() {
            // Each call makes a new source and posts it to sourceLiveData, so observers get the
            // newest one, for example to read its state or retry.
            HomeScreenDataSource source = new HomeScreenDataSource(api);
            sourceLiveData.postValue(source);
            return source;
        }
    }
}
