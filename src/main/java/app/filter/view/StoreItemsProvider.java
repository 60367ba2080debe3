package app.filter.view;

import com.mirotra.customer.core.common.misc.PosLocation;

public interface StoreItemsProvider {

    /**
     * Emits a location each time the items should be reloaded for it.
     */
    i.e_2<PosLocation> observeItems();
}
