package app.rx.util;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.exceptions.Exceptions;

/**
 * Subscription that represents a group of Subscriptions that are unsubscribed together.
 * <p>
 * <p>All methods are thread-safe.
 */
public final class CompositeSubscription implements Subscription {
    /**
     * Volatile so the unlocked fast-path checks see a flag set under the lock by another thread.
     */
    private volatile boolean unsubscribed;

    /**
     * Stays null until the first add, so an unused composite allocates no set.
     */
    private Set<Subscription> subscriptions;

    public CompositeSubscription() {
    }

    public CompositeSubscription(final Subscription... subscriptions) {
        this.subscriptions = new HashSet<>(Arrays.asList(subscriptions));
    }

    /**
     * Unsubscribes every member even when some throw, then rethrows the collected errors together.
     */
    private static void unsubscribeAll(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    /**
     * Adds a new {@link Subscription} to this {@code CompositeSubscription} if the
     * {@code CompositeSubscription} is not yet unsubscribed. If the {@code CompositeSubscription} <em>is</em>
     * unsubscribed, {@code add} will indicate this by explicitly unsubscribing the new {@code Subscription} as
     * well.
     *
     * @param s
     *            the {@link Subscription} to add
     */
    public void add(final Subscription s) {
        // A subscription that is already unsubscribed is neither stored nor touched.
        if (s.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                // Checked again under the lock because unsubscribe may have run between the
                // unlocked check and acquiring the lock.
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<>(4);
                    } else {
                        // Finished members are pruned on each add so the set does not grow without
                        // bound.
                        removeUnsubscribed();
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    /**
     * Unlike add, members already unsubscribed are skipped inside the loop, and a closed composite
     * unsubscribes the whole bundle.
     */
    public void addAll(Subscription... bundle) {
        if (!this.unsubscribed) {
            synchronized (this) {
                if (!this.unsubscribed) {
                    if (this.subscriptions == null) {
                        this.subscriptions = new HashSet<>(bundle.length);
                    } else {
                        removeUnsubscribed();
                    }
                    for (Subscription aSubscription : bundle) {
                        if (!aSubscription.isUnsubscribed()) {
                            this.subscriptions.add(aSubscription);
                        }
                    }
                    return;
                }
            }
        }
        for (Subscription aSubscription : bundle) {
            aSubscription.unsubscribe();
        }
    }

    /**
     * Removes all subscriptions from this {@code CompositeSubscription}.
     */
    public void clearSubscriptions() {
        if (unsubscribed) {
            return;
        }
        // The set is detached under the lock, and members are unsubscribed outside it, so
        // callbacks never run while the lock is held.
        Set<Subscription> subs = null;
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            subs = subscriptions;
            subscriptions = null;
        }
        unsubscribeAll(subs);
    }

    /**
     * Returns true if this composite {@link Subscription} has at least one subscription. This is
     * true even if the subscriptions have all been unsubscribed.
     *
     * @return <code>true</code> if this composite {@link Subscription} has at least one subscription
     */
    public boolean hasSubscriptions() {
        if (unsubscribed) {
            return false;
        }
        synchronized (this) {
            return !unsubscribed && subscriptions != null && !subscriptions.isEmpty();
        }
    }

    /**
     * Removes a {@link Subscription} from this {@code CompositeSubscription}, and unsubscribes the
     * {@link Subscription}.
     *
     * @param s
     *            the {@link Subscription} to remove
     */
    public void remove(final Subscription s) {
        if (unsubscribed) {
            return;
        }
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            boolean contains = subscriptions.remove(s);
            if (!contains) {
                return;
            }
        }
        // Only a member that was actually present is unsubscribed; removing an unknown
        // subscription has no effect.
        s.unsubscribe();
    }

    /**
     * Unsubscribes any subscriptions that are currently part of this {@code CompositeSubscription} and
     * remove them from the {@code CompositeSubscription} so that the {@code CompositeSubscription} is empty and
     * in an unusable state.
     */
    @Override
    public void unsubscribe() {
        if (!unsubscribed) {
            Set<Subscription> subs = null;
            synchronized (this) {
                if (!unsubscribed) {
                    // Set before the set is detached so concurrent adds that follow see the flag
                    // and unsubscribe their argument instead.
                    unsubscribed = true;
                    subs = subscriptions;
                    subscriptions = null;
                } else {
                    return;
                }
            }

            unsubscribeAll(subs);
        }
    }

    /**
     * Must be called under the lock; it iterates and mutates the shared set.
     */
    private void removeUnsubscribed() {
        Collection<Subscription> completedSubscriptions = null;
        for (Subscription s : subscriptions) {
            if (s.isUnsubscribed()) {
                if (completedSubscriptions == null) {
                    completedSubscriptions = new ArrayList<>(1);
                }
                completedSubscriptions.add(s);
            }
        }

        if (completedSubscriptions != null) {
            subscriptions.removeAll(completedSubscriptions);
        }
    }
}
