/*
 * Singleton event bus keyed by integer event ids: observers register per id and get
 * onNotification(id, args) when that id is posted. While a dispatch runs, broadcastDepth is above
 * zero and add and remove requests are parked in pendingAdds and pendingRemovals, then applied
 * once the outermost dispatch ends, so the list being iterated is not changed under it. While
 * deferring is on, posted events are queued unless their id is in suppressedIds, and turning
 * deferring off replays the queue in posting order.
 */
package app.common.util;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Центр событий
 */
public class NotificationCenter {
    private static final String TAG = "NotificationCenter";

    /**
     * addObserver accepts any Object, but dispatch casts each one to Observer, so an object that
     * does not implement it fails with ClassCastException only when its event is posted.
     */
    public interface Observer {
        void onNotification(int id, Object... args);
    }

    /**
     * Ids come from this counter in declaration order, so MENU_CHANGED is 1 and CART_CHANGED is 2;
     * inserting a constant before them would shift their values.
     */
    private static int idCounter = 1;

    public static final int MENU_CHANGED = idCounter++;
    public static final int CART_CHANGED = idCounter++;

    private volatile static NotificationCenter instance;

    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }

        return instance;
    }

    //----------------- Реализация ------------------
    // список обсерверов, ключ - id события, значение - список обсерверов этого события
    private SparseArray<ArrayList<Object>> observers = new SparseArray<>();

    // обсерверы на удаление из основного списка (во время оповещения нет изменения в основном списке)
    private SparseArray<ArrayList<Object>> pendingRemovals = new SparseArray<>();

    // обсерверы на добавление в основной список (во время оповещения нет изменения в основном списке)
    private SparseArray<ArrayList<Object>> pendingAdds = new SparseArray<>();

    // отложенные события
    private ArrayList<Notification2> queuedNotifications = new ArrayList<>(10);

    // события, которые рассылаются сразу, даже когда рассылка откладывается
    private int[] suppressedIds;

    // флаг отложенных событий
    private boolean deferring;

    /**
     * A queued event: the id and the original args array, replayed later by setDeferring(false).
     */
    private class Notification2 {
        private int id;
        private Object[] args;

        private Notification2(int _id, Object[] _args) {
            id = _id;
            args = _args;
        }
    }

    // глубина рассылки события: пока не ноль, изменения списка обсерверов откладываются
    private int broadcastDepth = 0;

    // публичные методы

    public void addObserver(Object observer, int id) {
        // During a dispatch the observer is parked instead; duplicates are not checked here, but
        // the replay goes through this method again at depth zero, where the contains check
        // applies.
        if (broadcastDepth != 0) {
            ArrayList<Object> list = pendingAdds.get(id);
            if (list == null) {
                list = new ArrayList<Object>();
                pendingAdds.put(id, list);
            }
            list.add(observer);
            return;
        }
        ArrayList<Object> list = observers.get(id);
        if (list == null) {
            observers.put(id, list = new ArrayList<Object>());
        }
        // Adding the same observer twice for one id is ignored, with sameness judged by equals.
        if (list.contains(observer)) {
            return;
        }
        list.add(observer);
    }
    public boolean isDeferring() { return this.deferring;}

    /**
     * Scans suppressedIds linearly; a match lets the event through even while deferring. With
     * suppressedIds {2} and deferring on, CART_CHANGED (2) is dispatched at once and MENU_CHANGED
     * (1) is queued.
     */
    public void postNotification(int id, Object... args) {
        boolean allowDuringAnimation = false;
        if (suppressedIds != null) {
            for (int i = 0; i < suppressedIds.length; i++) {
                if (suppressedIds[i] == id) {
                    allowDuringAnimation = true;
                    break;
                }
            }
        }
        dispatchNotification(id, allowDuringAnimation, args);
    }

    /**
     * Counting depth lets an observer post another event from inside its callback; the inner call
     * does not flush pending changes, because the depth is still above zero when it ends.
     */
    public void dispatchNotification(int id, boolean allowDuringAnimation, Object... args) {
        if (!allowDuringAnimation && deferring) {
            Notification2 notification2 = new Notification2(id, args);
            queuedNotifications.add(notification2);
            return;
        }
        broadcastDepth++;
        ArrayList<Object> list = observers.get(id);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Observer obj = (Observer) list.get(i);
                obj.onNotification(id, args);
            }
        }
        broadcastDepth--;
        // Removals run before adds, so an observer both removed and added during one dispatch ends
        // up registered, whichever order the requests came in.
        if (broadcastDepth == 0) {
            if (pendingRemovals.size() != 0) {
                int size = pendingRemovals.size();
                // At depth zero, removeObserver acts on observers directly and never touches
                // pendingRemovals, so the captured size stays valid throughout this loop.
                for (int a = 0; a < size; a++) {
                    int id2 = pendingRemovals.keyAt(a);
                    ArrayList<Object> listPendingRemovals = pendingRemovals.get(id2);
                    for (int b = 0; b < listPendingRemovals.size(); b++) {
                        Object observer = listPendingRemovals.get(b);
                        removeObserver(observer, id2);
                    }
                }
                pendingRemovals.clear();
            }
            if (pendingAdds.size() != 0) {
                int size = pendingAdds.size();
                for (int a = 0; a < size; a++) {
                    int id2 = pendingAdds.keyAt(a);
                    ArrayList<Object> listPendingAdds = pendingAdds.get(id2);
                    for (int b = 0; b < listPendingAdds.size(); b++) {
                        addObserver(listPendingAdds.get(b), id2);
                    }
                }
                pendingAdds.clear();
            }
        }

    }

    /**
     * During a dispatch the removal is parked; otherwise the first equal entry is removed, and an
     * unknown id or observer is a no-op.
     */
    public void removeObserver(Object observer, int id) {
        if (broadcastDepth != 0) {
            ArrayList<Object> list = pendingRemovals.get(id);
            if (list == null) {
                list = new ArrayList<Object>();
                pendingRemovals.put(id, list);
            }
            list.add(observer);
            return;
        }
        ArrayList<Object> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * The array is kept by reference, so later changes to it change which ids bypass deferral;
     * null means none do.
     */
    public void setSuppressedIds(@Nullable int[] ids) { this.suppressedIds = ids; }

    /**
     * Turning deferral off replays queued events in posting order with the bypass flag set, so
     * they are not queued again; turning it on leaves the queue as it is.
     */
    public void setDeferring(boolean defer) {
        deferring = defer;
        if (!deferring && !queuedNotifications.isEmpty()) {
            for (Notification2 notification2 : queuedNotifications) {
                dispatchNotification(notification2.id, true, notification2.args);
            }
            queuedNotifications.clear();
        }
    }
}
