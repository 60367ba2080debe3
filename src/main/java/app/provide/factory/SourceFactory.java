/*
 * Picks which presenter stands behind an OrderView: when cached is true it builds an
 * OrderPresenter from the view and key, otherwise an OrderActivityPresenter that also gets
 * fallbackKey.
 */
package app.provide.factory;

import app.view.contract.CustomerView;
import order.presenter.OrderActivityPresenter;
import order.presenter.OrderPresenter;
import order.presenter.OrderView;

public class SourceFactory {

    private CustomerView view;

    private final String key;
    private final String fallbackKey;
    private final boolean cached;

    public SourceFactory(CustomerView view, String key, String fallbackKey, boolean cached) {
        this.view = view;
        this.key = key;
        this.fallbackKey = fallbackKey;
        this.cached = cached;
    }

    public OrderView create() {
        // cached is final, so every create() call on one factory takes the same branch.
        if (cached) {
            return new OrderPresenter(view, key);
        } else
            return new OrderActivityPresenter(view, key, fallbackKey);
    }
}
