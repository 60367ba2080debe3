/*
 * Records which observer and event pairs one owner registered with the NotificationCenter
 * singleton, so they can all be removed together. register adds each event to the center and
 * records the pair, unregister removes one, and unregisterAll removes every recorded pair and
 * drops the list, so a later register starts a new one.
 */
package app.common.util;

import androidx.core.util.Pair;

import app.common.helpers.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ObserverRegistry {


    private List<Pair<Object, Integer>> registrations;

    public void register(NotificationCenter.Observer observer, int... events) {
        if (registrations == null) {
            registrations = new ArrayList<>(events.length);
        }

        final NotificationCenter notificationCenter = NotificationCenter.getInstance();
        for (int i = 0; i < events.length; i++) {
            int event = events[i];

            notificationCenter.addObserver(observer, event);
            registrations.add(new Pair<>(observer, event));
        }
    }

    public void unregister(NotificationCenter.Observer observer, int event) {
        NotificationCenter.getInstance().removeObserver(observer, event);

        if (registrations != null) {
            // Pair equality compares both members with equals, so this drops the first matching
            // record; a pair registered twice leaves one record behind.
            registrations.remove(new Pair<>(observer, event));
        }
    }

    public void unregisterAll() {
        if (!CollectionUtils.isEmpty(registrations)) {
            final NotificationCenter notificationCenter = NotificationCenter.getInstance();
            for (int i = 0; i < registrations.size(); i++) {
                Pair<Object, Integer> registration = registrations.get(i);
                notificationCenter.removeObserver(registration.first, registration.second);
            }
        }
        registrations = null;
    }
}
