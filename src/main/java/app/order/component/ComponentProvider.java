/*
 * Declares one method that hands back an OrderView to its caller.
 */
package app.order.component;

import order.presenter.OrderView;

public interface ComponentProvider {
    OrderView provideProfile();
}
