// Stand-in for Amazon APS's DTBAdUtil (the APS SDK is not served): turns a bid into an Ad Manager
// request builder that carries the bid's targeting.
package com.amazon.device.ads;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Map;

public final class DTBAdUtil {
    private DTBAdUtil() {
    }

    public static AdManagerAdRequest.Builder createAdManagerAdRequestBuilder(DTBAdResponse response) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        for (Map.Entry<String, String> param : response.getCustomParams().entrySet()) {
            builder.addCustomTargeting(param.getKey(), param.getValue());
        }
        return builder;
    }
}
