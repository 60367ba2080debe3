/*
 * Declares a scoped component that injects the order activity and the holder fragment and also
 * hands out an OrderView on request.
 */
package app.order.component.impl;

import app.order.component.scope.ComponentScope;
import app.order.fragment.OrderHolderFragment;
import order.presenter.OrderView;

import com.mirotra.customer.core.order.activities.OrderActivity;

@ComponentScope
public interface OrderComponent {
    void inject(OrderActivity presenter);

    void injectFragment(OrderHolderFragment fragment);

    OrderView provideProfile();
}
