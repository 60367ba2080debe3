/*
 * Keeps process-wide sets of weakly held listeners and sends order status updates and refresh
 * signals out to them. Screens register through the add and put methods. dispatchUpdate calls the
 * listener keyed by the event's order id first, then every general update listener, and skips any
 * whose target has been collected. Because the references are weak, registering does not by itself
 * keep a screen alive.
 */
package notification;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import order.dto.OrderStatusUpdate;

public class NotificationRegistry {

	private Map<String, WeakReference<UpdateListener>> keyedListeners = new HashMap<>();
	private Set<WeakReference<UpdateListener>> listeners = new HashSet<>();
	private Set<WeakReference<RefreshListener>> refreshListeners = new HashSet<>();

	/**
	 * Created lazily on the first getInstance call and shared by every caller after that.
	 */
	private static NotificationRegistry instance;

	public static NotificationRegistry getInstance() {
		if (instance == null) {
			instance = new NotificationRegistry();
		}
		return instance;
	}

	private NotificationRegistry() {

	}

	public void dispatchUpdate(OrderStatusUpdate event) {
		WeakReference<UpdateListener> keyedListener = keyedListeners.get(event.orderId);
		if (keyedListener != null && !keyedListener.isEnqueued()) {
			UpdateListener listener = keyedListener.get();
			if (listener != null) {
				listener.onUpdate(event);
			}
		}
		// A listener registered both by key and in the general set is called twice for one event.
		for (WeakReference<UpdateListener> wref : listeners) {
			if (wref != null && !wref.isEnqueued()) {
				UpdateListener listener = wref.get();
				if (listener != null) {
					listener.onUpdate(event);
				}
			}
		}
	}


	public void notifyRefresh(){
		for (WeakReference<RefreshListener> wref : refreshListeners) {
			if (wref != null && !wref.isEnqueued()) {
				RefreshListener listener = wref.get();
				if (listener != null) {
					listener.onRefresh();
				}
			}
		}
	}

	public void addRefreshListener(RefreshListener listener){
		if (!isHeld(refreshListeners, listener))
			refreshListeners.add(new WeakReference<>(listener));
	}

	public void putKeyedListener(String id, UpdateListener listener) {
		// Holds one listener per id, so putting again for the same id replaces the earlier one.
		keyedListeners.put(id, new WeakReference<>(listener));
	}

	/**
	 * A listener is held once, so a screen that registers again when its view is recreated is
	 * not called twice.
	 */
	public void addListener(UpdateListener listener) {
		if (!isHeld(listeners, listener))
			listeners.add(new WeakReference<>(listener));
	}

	private static <T> boolean isHeld(Set<WeakReference<T>> references, T listener) {
		for (WeakReference<T> wref : references) {
			// Compares by identity. A cleared reference yields null and never matches a live
			// listener.
			if (wref.get() == listener) {
				return true;
			}
		}
		return false;
	}

	public interface UpdateListener {
		void onUpdate(OrderStatusUpdate event);
	}

	public interface RefreshListener {
		void onRefresh();
	}
}
