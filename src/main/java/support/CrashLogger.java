/*
 * Keeps the last 50 messages in memory, dropping the oldest first, and forwards each message to
 * the logger under the tag Crash.
 */
package support;

import com.ixvevel.np.nplogger.Logger;

import java.util.ArrayList;
import java.util.List;

/** Keeps breadcrumbs for a crash report and writes them to the log. */
public final class CrashLogger {

    private static final int MAX = 50;
    private static final List<String> breadcrumbs = new ArrayList<>();

    private CrashLogger() {
    }

    public static synchronized void log(String message) {
        // Once the list holds 50, the oldest entry is removed before the new one is added, so the
        // size never exceeds 50.
        if (breadcrumbs.size() == MAX) {
            breadcrumbs.remove(0);
        }
        breadcrumbs.add(message);
        Logger.log("Crash", message);
    }

    public static synchronized List<String> getBreadcrumbs() {
        return new ArrayList<>(breadcrumbs);
    }
}
