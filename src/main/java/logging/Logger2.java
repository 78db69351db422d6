package logging;

import android.util.Log;

/**
 * The push SDK's debug logger. logging.Logger and logger.Logger2 are pointed here too.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
