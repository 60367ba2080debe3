/*
 * Process-wide singleton that gathers request counters into one NetworkStats: recordRequest counts
 * each attempt, recordResponse adds a response time and a success, and recordFailure counts a
 * failure. getStats returns the live object itself, so readers see later updates.
 */
package app.common.util;

import java.io.IOException;

public class NetworkMonitor {
    private static final String TAG = "NetworkWatchman";

    private final NetworkStats stats = new NetworkStats();


    private NetworkMonitor() {}

    private static NetworkMonitor instance;

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }

        return instance;
    }

    public NetworkStats getStats() {
        return stats;
    }


    public void recordRequest() {
        stats.totalRequests++;
    }

    public void recordResponse(long responseTime) {
        stats.totalResponseTimeMs += responseTime;
        stats.successfulRequests++;
    }

    /**
     * Only the count grows; the exception itself is not stored.
     */
    public void recordFailure(IOException e) {
        stats.failedRequests++;
    }
}
