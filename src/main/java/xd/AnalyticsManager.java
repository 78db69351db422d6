package xd;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues the session's analytics events and hands them to the log when flushed.
 */
public final class AnalyticsManager {

    private static final String TAG = "Analytics";
    private static final List<String> pending = new ArrayList<>();

    private AnalyticsManager() {
    }

    public static synchronized void track(String category, String action, String label) {
        pending.add(category + "/" + action + "/" + label);
    }

    public static synchronized void flush(Context context) {
        for (String event : pending) {
            Log.i(TAG, event);
        }
        pending.clear();
    }

    /** Drops the events not sent yet. */
    public static synchronized void clear(Context context) {
        pending.clear();
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        track(category, action, label);
    }

    /** The events not sent yet, oldest first. */
    public static synchronized List<String> getPending() {
        return new ArrayList<>(pending);
    }
}
