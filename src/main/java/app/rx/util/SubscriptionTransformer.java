/*
 * Contract for mapping one subscription to another; no behavior defined here.
 */
package app.rx.util;

import rx.Subscription;

public interface SubscriptionTransformer {

    Subscription transform(Subscription subscription);
}
