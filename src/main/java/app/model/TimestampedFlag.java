/*
 * Holds a boolean flag together with a numeric timestamp and a Date; the fields are final, and the
 * constructor does not check that timestamp and date agree.
 */
package app.model;

import java.util.Date;

public class TimestampedFlag {
    private final boolean enabled;
    private final long timestamp;
    private final Date date;

    public TimestampedFlag(boolean enabled, long timestamp, Date date) {
        this.enabled = enabled;
        this.timestamp = timestamp;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
