package jh;

import android.content.Context;

import xd.AnalyticsManager;

/** Sends the events tracked in this session before the app closes. */
public final class TrackingManager {

    private TrackingManager() {
    }

    public static void flush(Context context) {
        AnalyticsManager.flush(context);
    }
}
