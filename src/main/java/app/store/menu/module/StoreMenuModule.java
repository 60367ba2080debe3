/*
 * Keeps the view and store id that a presenter needs; providePresenter builds a new presenter on
 * each call, and every one shares that view and id.
 */
package app.store.menu.module;

import app.store.menu.presenter.StoreMenuPresenter;
import app.ui.restaurant.view.RestaurantView;

public class StoreMenuModule {

    private RestaurantView restaurantView;
    private String storeId;

    public StoreMenuModule(final RestaurantView restaurantView, final String storeId) {
        this.restaurantView = restaurantView;
        this.storeId = storeId;
    }

    public StoreMenuPresenter providePresenter() {
        return new StoreMenuPresenter(restaurantView, storeId);
    }
}
