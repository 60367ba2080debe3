/*
 * Lets fragments read the store name and get or replace the StoreDetails their hosting screen
 * holds.
 */
package app.ui.base;

import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Single;

/**
 * Implemented by a screen that supplies the store its fragments show.
 */
public interface ItemSource {

    String getStoreName();

    void setCustomer(StoreDetails store);

    Single<StoreDetails> observeCustomer();
}
