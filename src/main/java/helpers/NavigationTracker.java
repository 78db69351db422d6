package helpers;

import xd.AnalyticsManager;

/** Tracks moves between regions (home sections). */
public final class NavigationTracker {
    private NavigationTracker() {
    }

    public static void trackRegionChange(ContentSource source) {
        AnalyticsManager.track("Region", "Change", source.name());
    }
}
