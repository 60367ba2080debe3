/*
 * Runs AppLauncher through JUnitCore from a plain main and prints each failure's header, message
 * and stack trace to standard error. The result becomes the exit status, which is 1 on any
 * failure.
 */
package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start (not a test): runs AppLauncher under Robolectric and exits 0 when the app came up. */
public final class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader() + ": " + failure.getMessage());
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
