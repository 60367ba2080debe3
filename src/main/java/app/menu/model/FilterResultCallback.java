package app.menu.model;

import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.List;

/**
 * One page of a store search together with the location it was made from.
 */
public class FilterResultCallback {
    public final List<Store> stores;
    public final PosLocation location;
    public final boolean favorites;

    public FilterResultCallback(List<Store> stores, PosLocation location, boolean favorites) {
        this.stores = stores;
        this.location = location;
        this.favorites = favorites;
    }
}
