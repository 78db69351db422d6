// Stand-in for the MibeFen ad-quality engine (not in this tree and not served; the scanner is not
// rebuilt): it keeps each ad handed to it with its incident listener and scans nothing. Only a
// test's own call to blockAd reports a block.
package com.mibefen.sdk.engine;

import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHIncident;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class MibeFen {
    private static final Map<Object, Tracked> REWARDED_ADS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Tracked {
        final AdSdk adSdk;
        final AHIncident listener;

        Tracked(AdSdk adSdk, AHIncident listener) {
            this.adSdk = adSdk;
            this.listener = listener;
        }
    }

    private MibeFen() {
    }

    public static void addRewardedAd(AdSdk adSdk, Object ad, AHIncident listener) {
        REWARDED_ADS.put(ad, new Tracked(adSdk, listener));
    }

    /** Reports the ad as blocked to its listener; false when the ad was never handed in. */
    public static boolean blockAd(Object ad, AdBlockReason... reasons) {
        Tracked tracked = REWARDED_ADS.get(ad);
        if (tracked == null) {
            return false;
        }
        tracked.listener.onAdBlocked(tracked.adSdk, null, AdFormat.REWARDED, reasons);
        return true;
    }
}
