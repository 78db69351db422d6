// Stand-in for Prebid Mobile's RewardedVideoAdUnit (the Prebid SDK is not served; no bidder is
// rebuilt): a demand fetch answers NO_BIDS later on the main looper. Only a test's own call to
// setDemandHandler answers fetches otherwise.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAdUnit {
    /** Answers demand fetches in place of the bidders. */
    public interface DemandHandler {
        void fetchDemand(String configId, Object adObj, OnCompleteListener listener);
    }

    private static volatile DemandHandler demandHandler;

    public static void setDemandHandler(DemandHandler handler) {
        demandHandler = handler;
    }

    private final String configId;

    public RewardedVideoAdUnit(String configId) {
        this.configId = configId;
    }

    public void fetchDemand(Object adObj, OnCompleteListener listener) {
        DemandHandler handler = demandHandler;
        if (handler != null) {
            handler.fetchDemand(configId, adObj, listener);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(ResultCode.NO_BIDS));
    }
}
