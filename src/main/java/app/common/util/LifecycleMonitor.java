/*
 * Registered on the Application in its constructor and kept as a static instance, it counts
 * activity starts against stops. The step from 0 to 1 started activities notifies every listener
 * of onForeground at once. The step from 1 to 0 stamps backgroundSince and posts the background
 * notice. checkSession reads that stamp and resetTimer clears it, and together they decide whether
 * a return to the app counts as a new session.
 */
package app.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the started activities of the process and tells listeners when the app goes to the
 * background (no activity started) and comes back. The session timer runs from the moment the
 * app went to the background until resetTimer; the app starts out in the background.
 * onBackground is posted to the main thread, so it runs after the stopping activity's own onStop
 * and is skipped when another activity has started by then.
 */
public class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Listener {

        void onForeground();

        void onBackground();
    }

    /**
     * Set by the constructor; null until one is created, and replaced if another is created.
     */
    private static LifecycleMonitor instance;

    /**
     * Copy-on-write, so listeners can be added while a notification loop is running.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int startedCount;
    /**
     * 0 after resetTimer; otherwise the time the app last went to the background, or the
     * construction time.
     */
    private long backgroundSince;

    public LifecycleMonitor(Application application) {
        backgroundSince = System.currentTimeMillis();
        application.registerActivityLifecycleCallbacks(this);
        instance = this;
    }

    public static LifecycleMonitor getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * With checkMask set, true only when the app has been in the background since the last
     * resetTimer, so moving between the app's own screens is not a new session. Without it the
     * check always passes.
     */
    public boolean checkSession(boolean checkMask) {
        // Right after construction this is true, after resetTimer it is false, and once every
        // activity has stopped it is true again.
        return !checkMask || backgroundSince != 0;
    }

    public void resetTimer() {
        backgroundSince = 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 notifies. When a pending onBackground is skipped, this still
        // fires, so listeners can get onForeground twice in a row.
        if (startedCount++ == 0) {
            for (Listener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps a stop without a matching start from driving the count below 0.
        if (startedCount > 0 && --startedCount == 0) {
            // The stamp is set at once, even if the posted background notice is later skipped.
            backgroundSince = System.currentTimeMillis();
            handler.post(() -> {
                // Checked again when the post runs, since another activity may have started in
                // between.
                if (startedCount == 0) {
                    for (Listener listener : listeners) {
                        listener.onBackground();
                    }
                }
            });
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
