package ih;

import android.app.Activity;
import android.content.Context;

/** Marks when the session's data sync runs: from the main screen's creation to its end. */
public final class SyncHelper {

    private static volatile boolean running;

    private SyncHelper() {
    }

    public static void start(Activity activity) {
        running = true;
    }

    public static void stop(Context context) {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }
}
