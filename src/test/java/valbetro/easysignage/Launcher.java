/*
 * Runs LaunchPlayer through JUnitCore, prints every failure's stack trace to standard error, then
 * forces the exit with status 0 on success or 1 otherwise.
 */
package valbetro.easysignage;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the player under Robolectric (see LaunchPlayer) from a plain main(), and exits. */
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchPlayer.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // ExoPlayer and Glide threads would keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
