// Stand-in for the IMA SDK's StreamManager (the IMA SDK is not served; no stream is stitched):
// the manager of a DAI stream that a test loaded (AdsLoader.fillNextStreamRequestForTest). init
// hands the stream URL to the app's stream player later on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

public class StreamManager {
    private final String streamUrl;
    private StreamDisplayContainer container;
    private boolean destroyed;

    StreamManager(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    void attach(StreamDisplayContainer container) {
        this.container = container;
    }

    public void init() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && container != null && container.getVideoStreamPlayer() != null)
                container.getVideoStreamPlayer().loadUrl(streamUrl, new ArrayList<HashMap<String, String>>());
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
