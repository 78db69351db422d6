package ee;

import android.util.Log;

/** The lowest android.util.Log priority the app's logger writes. */
public final class LogConfig {

    private static volatile int level = Log.INFO;

    private LogConfig() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean isLoggable(int priority) {
        return priority >= level;
    }
}
