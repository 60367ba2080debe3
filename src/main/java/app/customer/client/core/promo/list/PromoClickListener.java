/*
 * A single-method interface, so a lambda or method reference can serve as the listener.
 */
package app.customer.client.core.promo.list;

import com.mirotra.customer.core.promo.network.model.PromoItem;

/**
 * Receives the promo whose page was tapped.
 */
public interface PromoClickListener {
    void onPromoClick(PromoItem promo);
}
