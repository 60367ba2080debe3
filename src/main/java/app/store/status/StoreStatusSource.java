package app.store.status;

import com.mirotra.customer.core.store.network.model.StoreDetails;

import i.e_2;

/**
 * Source of store details as a stream of updates.
 */
public interface StoreStatusSource {
    e_2<StoreDetails> observeStore();
}
