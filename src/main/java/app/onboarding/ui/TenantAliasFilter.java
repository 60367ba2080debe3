/*
 * Rewrites a store filter in place for an alias lookup and serves as an RxJava map step. Polyline
 * conditions are dropped, the distance is set to a fixed large value, and an equals condition on
 * the tenant alias is added.
 */
package app.onboarding.ui;

import app.common.helpers.CollectionUtils;
import app.store.model.StoreFilter;
import app.store.model.StoreFilterSelector;

import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;

import rx.functions.Func1;

public final class TenantAliasFilter implements Func1<StoreFilter, StoreFilter> {
    private final String alias;

    public TenantAliasFilter(final String alias) {
        this.alias = alias;
    }

    @Override
    public final StoreFilter call(StoreFilter object) {
        StoreFilter storeFilter = (StoreFilter) object;
        String alias = this.alias;
        storeFilter.removeConditionsByKey(StoreFilterSelector.POLYLINE.selectorValue);
        storeFilter.setDistance(100000000);
        if (alias != null && !CollectionUtils.isEmpty(alias)) {
            storeFilter.addCondition(new FilterCondition(alias, StoreFilterSelector.TENANT_ALIAS.selectorValue,
                    FilterClause.ComparisonOperator.EQUALS, FilterClause.FilterJoin.AND));
        }
        return storeFilter;
    }
}
