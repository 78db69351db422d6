package analytics;

import android.content.Context;
import android.text.TextUtils;

import xd.AnalyticsManager;

/** Records a screen view of the app under its path (e.g. "home/video/v1"). */
public final class Analytics {

    private Analytics() {
    }

    public static void track(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AnalyticsManager.trackEvent(context, "ScreenView", path, "");
    }
}
