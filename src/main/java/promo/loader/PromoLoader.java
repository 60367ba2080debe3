/*
 * Fetches one promo's details for a view and keeps them: refresh shows progress and then the promo
 * or an error, while applyPromo turns the promo's relevant stores into a store filter and tells
 * the view to finish. Both go through loadPromo, which reaches the API only while the promo field
 * is null.
 */
package promo.loader;

import app.network.model.IdentifiedItem;
import promo.loader.view.PromoLoaderView;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.promo.network.model.PromoAward;
import rx.Observable;

import java.util.ArrayList;
import java.util.List;

public class PromoLoader {

    private final PromoLoaderView view;
    private final String promoId;
    private PromoAward promo;

    public PromoLoader(final PromoLoaderView view, final String promoId) {
        this.view = view;
        this.promoId = promoId;
    }

    // Emits the cached promo, or loads it once and keeps it for later calls
    private Observable<PromoAward> loadPromo() {
        // Observable.create defers the work until subscription, so the cache check runs at each
        // subscribe, not when loadPromo is called.
        return Observable.create(subscriber -> {
            if (promo != null) {
                subscriber.onNext(promo);
            } else {
                Application.getComponent().getPromoApi().getPromoDetails(promoId)
                        .subscribe(response -> {
                            // Cached before emitting, so a later refresh or applyPromo reuses it
                            // without a request.
                            promo = response.result;
                            subscriber.onNext(promo);
                            subscriber.onCompleted();
                        }, subscriber::onError);
            }
        });
    }

    public void refresh() {
        view.showProgress();
        loadPromo()
                .subscribe(view::showPromo, view::showError);
    }

    public void applyPromo() {
        loadPromo()
                .subscribe(promo -> {
                    // Ids keep relevantStores order; an empty store list still reaches
                    // filterByStoreIds.
                    List<String> storeIds = new ArrayList<>();
                    for (IdentifiedItem item : promo.relevantStores) {
                        storeIds.add(item.id);
                    }
                    Application.getComponent().getStoreFilterManager().filterByStoreIds(promo.name, storeIds);
                    view.finishApply();
                }, view::showError);
    }
}
