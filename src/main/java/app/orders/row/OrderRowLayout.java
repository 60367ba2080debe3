/*
 * Gives the plain history order row layout; subclasses override getLayoutRes to use another.
 */
package app.orders.row;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class OrderRowLayout {

    public int getLayoutRes() {
        return R.layout.history_li_order;
    }
}
