/*
 * Order row variant whose list item layout includes an icon.
 */
package app.orders.row;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class OrderIconRowLayout extends OrderRowLayout {

    @Override
    public int getLayoutRes() {
        return R.layout.history_li_order_with_icon;
    }

}
