/*
 * Keeps the promo list's filter conditions under their own filter key and reports how many filters
 * are active, counting all award type clauses as one.
 */
package promo.filter;

import com.mirotra.customer.core.store.network.model.FilterClause;

import app.store.model.StoreFilter;

import java.util.List;

public class PromoFilterGroup extends StoreFilter {
    public static final String FILTER_KEY = "promo_filter";

    public PromoFilterGroup() {
        super(FILTER_KEY);
    }

    @Override
    public int getConditionCount() {
        int size = conditions.size();
        // Several award type conditions are counted as a single one
        List<FilterClause> conditionsFor = getConditionsFor(PromoFilterSelector.AWARD_TYPE.selectorValue);
        // Example: five conditions, three of them award type, give 5 - (3 - 1) = 3; with zero or
        // one award clause the raw size stands.
        if (conditionsFor.size() > 1) {
            size = size - (conditionsFor.size() - 1);
        }
        return size;
    }
}
