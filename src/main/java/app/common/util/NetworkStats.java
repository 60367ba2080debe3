/*
 * Plain mutable request counters with a mean-time helper and a text report. averageResponseTime
 * divides total time by successes and returns 0 when there are none; 300 ms over 4 successes gives
 * 75.0, which describe prints as 75.00ms.
 */
package app.common.util;

import java.util.Locale;

/**
 * Время ответа — в миллисекундах.
 */
public class NetworkStats {
    public int totalRequests;
    public int totalResponseTimeMs;

    public int successfulRequests;
    public int failedRequests;

    public float averageResponseTime() {
        return successfulRequests > 0 ? (float)totalResponseTimeMs / (float)successfulRequests : 0;
    }

    public String describe() {
        return String.format(Locale.US,
                "Network stats: " +
                        "\ntotal requests: %s " +
                        "\nsuccessful requests: %s " +
                        "\nfailed due network: %s " +
                        "\naverage successful response time: %.2fms\n\n",
                totalRequests, successfulRequests, failedRequests, averageResponseTime()
        );
    }
}
