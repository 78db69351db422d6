// Stand-in for the IMA SDK's StreamRequest (the IMA SDK is not served): a request for a DAI live
// stream by its asset key.
package com.google.ads.interactivemedia.v3.api;

public class StreamRequest {
    private final String assetKey, apiKey;

    StreamRequest(String assetKey, String apiKey) {
        this.assetKey = assetKey;
        this.apiKey = apiKey;
    }

    public String getAssetKey() {
        return assetKey;
    }
}
