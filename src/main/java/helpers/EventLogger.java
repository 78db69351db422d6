package helpers;

import android.content.Context;
import android.os.Bundle;

import xd.AnalyticsManager;

/** Logs a named event with its parameters to the app's analytics. */
public final class EventLogger {
    private EventLogger() {
    }

    public static void logEvent(Context context, String name, Bundle params) {
        AnalyticsManager.trackEvent(context, "event", name, params == null ? null : params.getString("label"));
    }
}
