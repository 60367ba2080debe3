/*
 * Callback for reporting a filter change together with a promo item.
 */
package promo.filter;

import com.mirotra.customer.core.promo.network.model.PromoItem;

public interface PromoFilterListener {
    void onFilterChanged(final PromoItem p);
}
