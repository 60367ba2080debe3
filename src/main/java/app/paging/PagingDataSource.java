/*
 * Base for positional paged sources that publish two NetworkState streams through LiveData, one
 * for the initial load and one for later loads, and hold a pending retry action. retry() clears
 * the action before running it, so each stored action runs at most once. The nested factory
 * exposes the source it creates as LiveData, which lets observers reach that source's states.
 */
package app.paging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

import com.mirotra.customer.core.common.network.NetworkState;

/**
 * Base paged data source that exposes its loading states and a one-shot retry action.
 */
abstract public class PagingDataSource<Item> extends PositionalDataSource<Item> {

    /**
     * Pending retry step, or null when there is nothing to retry. retry() consumes it.
     */
    protected Runnable retryAction;

    protected final MutableLiveData<NetworkState> initialState = new MutableLiveData<>();

    protected final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public LiveData<NetworkState> getInitialState() {
        return initialState;
    }

    public void retry() {
        // The field is cleared before the action runs, so a retry that fails again can store a
        // fresh action without it being wiped afterwards.
        Runnable action = retryAction;
        retryAction = null;
        if (action != null) {
            action.run();
        }
    }

    abstract static public class PagingSourceFactory<DS extends PagingDataSource<Item>, Item> extends DataSource.Factory<Integer, Item> {

        protected final MutableLiveData<DS> sourceLiveData = new MutableLiveData<>();

        public LiveData<DS> getSource() {
            return sourceLiveData;
        }

    }

}
