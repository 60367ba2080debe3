/*
 * Immutable holder that pairs store details with a store id and name given separately; nothing
 * checks that they agree with the details.
 */
package app.data.store;

import com.mirotra.customer.core.store.network.model.StoreDetails;

public class StoreSummary {

    private final StoreDetails store;
    private final String storeId;
    private final String storeName;

    public StoreSummary(StoreDetails store, String storeId, String storeName) {
        this.store = store;
        this.storeId = storeId;
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public StoreDetails getStore() {
        return store;
    }

    public String getStoreId() {
        return storeId;
    }
}
