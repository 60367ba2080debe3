package com.mirotra.customer.core.common.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Posts runnables with a token after a delay; negative delays are treated as zero.
 */
public class DelayedHandler extends Handler {
    public DelayedHandler(Looper mainLooper) {
        super(mainLooper);
    }

    /**
     * Posting with a token lets the caller cancel the runnable later with
     * removeCallbacksAndMessages(token).
     */
    public void postDelayedWithToken(Runnable command, int delayMillis, Object token) {
        if (delayMillis < 0) { delayMillis = 0; }
        postAtTime(command, token,
                SystemClock.uptimeMillis() + delayMillis);
    }
}
