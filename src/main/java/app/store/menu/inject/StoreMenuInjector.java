/*
 * Declares the two injection entry points, one for the store menu activity and one for the menu
 * holder fragment, under ComponentScope.
 */
package app.store.menu.inject;

import app.order.component.scope.ComponentScope;
import app.fragments.MenuHolderFragment;

import com.mirotra.customer.core.store.activities.StoreMenuActivity;

@ComponentScope
public interface StoreMenuInjector {
    void injectActivity(StoreMenuActivity activity);
    void inject(MenuHolderFragment fragment);
}
