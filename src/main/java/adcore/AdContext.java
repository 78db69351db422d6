package adcore;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import helpers.ContentHelper;

/** The ad SDK's application context and its failure counters. */
public final class AdContext {
    private static final Map<String, Integer> reports = new HashMap<>();

    private AdContext() {
    }

    public static Context getAppContext() {
        return ContentHelper.getContext();
    }

    /** Counts one more failure under the key. */
    public static synchronized void report(String key) {
        Integer count = reports.get(key);
        reports.put(key, count == null ? 1 : count + 1);
    }

    public static synchronized int getReportCount(String key) {
        Integer count = reports.get(key);
        return count == null ? 0 : count;
    }
}
