// Stand-in for Amazon APS's DTBAdResponse (the APS SDK is not served; no bid is ever fetched): a
// bid, made only by a test's own call, holding the targeting it adds to an ad request.
package com.amazon.device.ads;

import java.util.LinkedHashMap;
import java.util.Map;

public class DTBAdResponse {
    private final Map<String, String> customParams;

    public DTBAdResponse(Map<String, String> customParams) {
        this.customParams = new LinkedHashMap<>(customParams);
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }
}
