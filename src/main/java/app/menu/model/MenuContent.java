/*
 * Bundles a store's menu categories, promo items, store id and store details. The constructor
 * keeps the given references without copying or null checks, so the final fields can't be
 * reassigned but the lists stay shared with the caller.
 */
package app.menu.model;

import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.util.List;

public class MenuContent {

    public final List<MenuCategory> items;
    public final List<PromoItem> promos;
    public final String storeId;
    public final StoreDetails settings;

    public MenuContent(List<MenuCategory> items, List<PromoItem> promos, String storeId, StoreDetails settings) {
        this.items = items;
        this.promos = promos;
        this.storeId = storeId;
        this.settings = settings;
    }
}
