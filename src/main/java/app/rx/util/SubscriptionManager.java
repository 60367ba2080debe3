/*
 * Collects subscriptions in one CompositeSubscription until clear unsubscribes them all. Clear is
 * final: any subscription added afterwards is unsubscribed at once and still returned.
 */
package app.rx.util;

import rx.Subscription;

public class SubscriptionManager {

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public Subscription add(Subscription subscription) {
        if (subscriptions != null) {
            subscriptions.add(subscription);
        } else {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        return subscription;
    }

    public void clear() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }
}
