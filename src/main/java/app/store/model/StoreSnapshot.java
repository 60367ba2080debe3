/*
 * Wraps store details with a creation time in epoch milliseconds, stamped by the constructor and
 * serialized under the names given.
 */
package app.store.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.StoreDetails;

public class StoreSnapshot {

    @SerializedName("storeDto")
    public StoreDetails store;

    @SerializedName("timestamp")
    public Long timestamp;

    public StoreSnapshot(StoreDetails store) {
        this.store = store;
        this.timestamp = System.currentTimeMillis();
    }
}
