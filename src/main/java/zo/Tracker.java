package zo;

import android.content.Context;

import xd.AnalyticsManager;

/** Records an analytics event of the app. */
public final class Tracker {

    private Tracker() {
    }

    public static void logEvent(Context context, String category, String action, String label) {
        AnalyticsManager.track(category, action, label);
    }
}
