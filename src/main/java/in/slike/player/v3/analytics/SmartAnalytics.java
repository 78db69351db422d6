package in.slike.player.v3.analytics;

import android.util.Log;

import com.google.android.exoplayer2.source.LoadEventInfo;

import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;

/**
 * The analytics sink EventManager feeds when a GA id is configured. No analytics service is
 * rebuilt here: the data is written to the log.
 */
public class SmartAnalytics {
    private static final String TAG = "SmartAnalytics";
    private final boolean enabled;

    public SmartAnalytics(boolean enabled) {
        this.enabled = enabled;
    }

    public void sendTsData(LoadEventInfo loadEventInfo) {
        if (enabled && loadEventInfo != null) Log.d(TAG, "ts " + loadEventInfo.uri + " " + loadEventInfo.bytesLoaded);
    }

    public void sendAnalyticsData(MediaConfig config, int state, Status status) {
        sendAnalyticsData(config, state, status, null);
    }

    public void sendAnalyticsData(MediaConfig config, int state, Status status, AdsStatus adsStatus) {
        if (enabled && config != null) Log.d(TAG, config.getId() + " state " + state + (adsStatus != null ? " ad" : ""));
    }
}
