package helpers;

import android.app.Activity;

import xd.AnalyticsManager;

/** Sends screen events to the app's analytics. */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void trackEvent(Activity activity, String category, String action, String label) {
        AnalyticsManager.trackEvent(activity, category, action, label);
    }
}
