/*
 * Three fixed reminder delays, each storing its length in milliseconds; for example, TEN_MIN holds
 * 600000.
 */
package app.order.model;

import java.util.concurrent.TimeUnit;

public enum ReminderDelay {

    FIVE_MIN(TimeUnit.MINUTES.toMillis(5)),
    TEN_MIN(TimeUnit.MINUTES.toMillis(10)),
    THIRTY_MIN(TimeUnit.MINUTES.toMillis(30));

    private final long delayAmountMs;

    ReminderDelay(long delayAmountMs) {
        this.delayAmountMs = delayAmountMs;
    }

    public long getDelayAmountMs() {
        return delayAmountMs;
    }
}
