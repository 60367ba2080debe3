/*
 * Supplies an RxJava Observable of PosLocation values through observeItems.
 */
package app.filter.view;

import com.mirotra.customer.core.common.misc.PosLocation;

import rx.Observable;

public interface StoreItemsProvider {

    Observable<PosLocation> observeItems();
}
