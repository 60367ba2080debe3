/*
 * Emits store details to subscribers as an Observable stream.
 */
package app.store.status;

import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Observable;

public interface StoreStatusSource {
    Observable<StoreDetails> observeStore();
}
