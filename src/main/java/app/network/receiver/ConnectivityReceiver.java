package app.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.common.util.AppLogger;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Gets a reference to the system's connectivity manager to monitor network state changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * The tag string differs from the class name; log searches must use this text.
     */
    private static final String TAG = "NetworkConnectivityReceiver";
    /**
     * Starts false, so the first broadcast that finds an active network counts as a change and
     * fires the callbacks.
     */
    private boolean connected = false;

    @Deprecated
    private Action0 onConnected;

    private Action1<Context> contextCallback;

    @Deprecated
    public ConnectivityReceiver(final Action0 onConnected) {
        this.onConnected = onConnected;
    }

    public ConnectivityReceiver(final Action1<Context> contextCallback) {
        this.contextCallback = contextCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, including a null connectivity manager, is logged and swallowed so the
        // receiver never throws.
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any active network counts as connected; whether it actually reaches the internet is
            // not checked.
            final boolean current = cm.getActiveNetworkInfo() != null;

            // we only take action on level changes out of connected and disconnected state
            if (connected != current) {
                connected = current;
                if (connected) {
                    // when connection state changes to "connected", we send that event.
                    if (onConnected != null) {
                        onConnected.call();
                    }
                    if (contextCallback != null) {
                        contextCallback.call(context);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Failed to report :" + e.getLocalizedMessage());
        }
    }
}
