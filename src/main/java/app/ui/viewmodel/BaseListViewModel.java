package app.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import androidx.paging.PagedList;

import app.model.ObservedResource;

import com.mirotra.customer.core.common.network.NetworkState;

/**
 * List screen model that splits one observed resource into data, error and loading streams.
 */
public abstract class BaseListViewModel<Item> extends BaseViewModel {

    /**
     * Resource created by {@link #createSource()}
     */
    protected final LiveData<ObservedResource<Item>> source;

    /**
     * Provides data of type of the list item
     */
    public final LiveData<PagedList<Item>> data;

    public final LiveData<NetworkState> error;

    /**
     * Provides the loading state of the source
     */
    public final LiveData<NetworkState> message;

    public BaseListViewModel(@NonNull Application application, SavedStateHandle savedState) {
        super(application, savedState);
        // This runs inside the superclass constructor, so createSource must not depend on subclass
        // fields; they are still unset here. source must be assigned before the mappings below
        // read it.
        source = createSource();
        data = Transformations.switchMap(source, r -> r.data);
        error = Transformations.switchMap(source, r -> r.error);
        message = Transformations.switchMap(source, r -> r.loading);
    }

    /**
     * Runs the retry action of the current resource, if any
     */
    public void runPrimaryAction() {
        // Does nothing until the source has emitted a value.
        ObservedResource<Item> r = source.getValue();
        if (r != null && r.retryAction != null) r.retryAction.run();
    }

    /**
     * Runs the refresh action of the current resource, if any
     */
    public void runSecondaryAction() {
        ObservedResource<Item> r = source.getValue();
        if (r != null && r.refreshAction != null) r.refreshAction.run();
    }


    /**
     * Called exactly once, during construction.
     */
    protected abstract LiveData<ObservedResource<Item>> createSource();
}
