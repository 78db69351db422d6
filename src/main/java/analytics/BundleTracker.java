package analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeSet;

import xd.AnalyticsManager;

/** Records an analytics event that carries a bundle of values, as key=value pairs sorted by key. */
public final class BundleTracker {

    private BundleTracker() {
    }

    public static void send(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        StringBuilder values = new StringBuilder();
        for (String key : new TreeSet<>(bundle.keySet())) {
            if (values.length() > 0) {
                values.append('&');
            }
            values.append(key).append('=').append(bundle.get(key));
        }
        AnalyticsManager.trackEvent(context, "Bundle", values.toString(), "");
    }
}
