/*
 * Bundles a paged LiveData list with separate error and loading NetworkState streams and refresh
 * and retry callbacks, so a screen can observe list, progress and failure through one object; the
 * constructor takes refresh before retry.
 */
package app.model;

import androidx.lifecycle.LiveData;

import androidx.paging.PagedList;

import com.mirotra.customer.core.common.network.NetworkState;

public class ObservedResource<T> {
    public final LiveData<PagedList<T>> data;
    public final LiveData<NetworkState> error;
    public final LiveData<NetworkState> loading;
    public final Runnable refreshAction;
    public final Runnable retryAction;

    public ObservedResource(LiveData<PagedList<T>> data, LiveData<NetworkState> error, LiveData<NetworkState> loading, Runnable refresh, Runnable retry) {
        this.data = data;
        this.error = error;
        this.loading = loading;
        this.retryAction = retry;
        this.refreshAction = refresh;
    }
}
