/*
 * Returns fixed layout resource ids for menu category rows, one-column menu item rows and promo
 * rows.
 */
package app.ui.restaurant.layout;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class RestaurantLayouts {

    public int getMenuCategoryLayout() {
        return R.layout.restaurants_li_menu_category;
    }

    public int getMenuItemLayout() {
        return R.layout.restaurants_li_menu_item_one_column;
    }

    public int getPromosLayout() {
        return R.layout.restaurants_li_promos;
    }
}
