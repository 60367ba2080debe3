/*
 * Posts delayed tasks on the application's main handler and exposes a scheduler bound to the
 * background handler's looper for Rx work. The lock object only serves as a token that groups
 * tasks so they can be removed together; nothing is synchronized on it.
 */
package app.common.schedule;

import com.mirotra.customer.core.common.application.Application;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Delayed tasks on the main thread, keyed by a lock object that the caller owns; cancel(lock)
 * drops every task still pending under that key.
 */
public class ScheduleUtils {

    /**
     * The background "Logic" thread of Application.backgroundHandler.
     */
    public static final Scheduler scheduler = AndroidSchedulers.from(Application.backgroundHandler.getLooper());

    private ScheduleUtils() {
    }

    /**
     * Runs the task after delayMillis; earlier tasks under the same lock still run.
     */
    public static void runDelayed(Runnable task, int delayMillis, Object lock) {
        // A task posted with a null lock can never be removed through cancel, since cancel ignores
        // null.
        Application.mainHandler.postDelayedWithToken(task, delayMillis, lock);
    }

    /**
     * Replaces any task still pending under the lock, so only the last of quick successive calls
     * runs.
     */
    public static void debounce(Runnable task, int delayMillis, Object lock) {
        // Cancelling first removes every pending task under this lock, including tasks posted
        // through runDelayed.
        cancel(lock);
        runDelayed(task, delayMillis, lock);
    }

    public static void schedule(Runnable task, int delayMillis, Object lock) {
        debounce(task, delayMillis, lock);
    }

    public static void cancel(Object lock) {
        // A null token would remove every callback of the main handler.
        if (lock == null) {
            return;
        }
        Application.mainHandler.removeCallbacksAndMessages(lock);
    }
}
