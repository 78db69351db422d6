/*
 * Callback interface for the ad scanner with two events. Both events carry the placement, the
 * format and the reasons. onAdIncident also carries the ad object, the network, the request id and
 * a separate array of report reasons.
 */
package com.mibefen.sdk.engine.listeners;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/** Told when a scanned ad is blocked or reported. */
public interface AHIncident {
    void onAdBlocked(Object adSdk, String placement, AdFormat format, AdBlockReason[] reasons);

    void onAdIncident(Object adObject, String placement, AdSdk adSdk, String requestId,
            AdFormat format, AdBlockReason[] reasons, AdBlockReason[] reportReasons);
}
