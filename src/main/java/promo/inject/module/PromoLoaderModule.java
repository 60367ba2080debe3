/*
 * Holds the view and promo id a PromoLoader needs; createLoader returns a new loader on each call,
 * so nothing is shared between loaders.
 */
package promo.inject.module;

import promo.loader.PromoLoader;
import promo.loader.view.PromoLoaderView;

public class PromoLoaderModule {

    private final PromoLoaderView view;
    private final String promoId;

    public PromoLoaderModule(final PromoLoaderView view, final String promoId) {
        this.view = view;
        this.promoId = promoId;
    }

    PromoLoader createLoader(){
        return new PromoLoader(view, promoId);
    }

}
