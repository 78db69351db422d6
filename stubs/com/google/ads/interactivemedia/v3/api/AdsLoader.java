// Stand-in for the IMA SDK's AdsLoader (the IMA SDK is not served; the ad service is not rebuilt):
// an ad or stream request answers later on the main looper with an ad error (no ads). Only a
// test's own call (fillNextRequestForTest, fillNextStreamRequestForTest) makes the next request
// load an ad or a stream.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {
    /** Told when a request has loaded. */
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    public static final int NO_ADS_CODE = 1009;

    private static AdsManager nextAdsManager;
    private static StreamManager nextStreamManager;

    private final ImaSdkSettings settings;
    private final AdDisplayContainer adDisplayContainer;
    private final StreamDisplayContainer streamDisplayContainer;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;

    AdsLoader(ImaSdkSettings settings, AdDisplayContainer adDisplayContainer, StreamDisplayContainer streamDisplayContainer) {
        this.settings = settings;
        this.adDisplayContainer = adDisplayContainer;
        this.streamDisplayContainer = streamDisplayContainer;
    }

    /** Test use only: the next ad request loads the given ad; returns its manager. */
    public static AdsManager fillNextRequestForTest(Ad ad) {
        nextAdsManager = new AdsManager(ad);
        return nextAdsManager;
    }

    /** Test use only: the next stream request loads a stream served at the given URL. */
    public static StreamManager fillNextStreamRequestForTest(String streamUrl) {
        nextStreamManager = new StreamManager(streamUrl);
        return nextStreamManager;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void requestAds(AdsRequest request) {
        AdsManager manager = nextAdsManager;
        nextAdsManager = null;
        if (manager != null) manager.attach(settings, adDisplayContainer);
        answer(manager == null ? null : new AdsManagerLoadedEvent(manager, null));
    }

    public void requestStream(StreamRequest request) {
        StreamManager manager = nextStreamManager;
        nextStreamManager = null;
        if (manager != null) manager.attach(streamDisplayContainer);
        answer(manager == null ? null : new AdsManagerLoadedEvent(null, manager));
    }

    public void release() {
        released = true;
        errorListeners.clear();
        loadedListeners.clear();
    }

    private void answer(AdsManagerLoadedEvent event) {
        handler.post(() -> {
            if (released) return;
            if (event != null) {
                for (AdsLoadedListener l : loadedListeners) l.onAdsManagerLoaded(event);
                return;
            }
            AdError error = new AdError(AdError.AdErrorType.LOAD, NO_ADS_CODE, "No ads: the ad service is not available");
            AdErrorEvent errorEvent = new AdErrorEvent() {
                @Override public AdError getError() {
                    return error;
                }

                @Override public Object getUserRequestContext() {
                    return null;
                }
            };
            for (AdErrorEvent.AdErrorListener l : errorListeners) l.onAdError(errorEvent);
        });
    }
}
