// Stand-in for the IMA SDK's AdsManager (the IMA SDK is not served; no ad is fetched or drawn):
// the manager of an ad that a test loaded (AdsLoader.fillNextRequestForTest). init answers
// LOADED, start CONTENT_PAUSE_REQUESTED and STARTED, pause PAUSED, resume RESUMED, each later on
// the main looper; the ad's other events and errors come only from the test's own calls.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
    private final Ad ad;
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImaSdkSettings settings;
    private AdDisplayContainer container;
    private boolean started, paused, destroyed;
    private long playedMs, resumedAt;

    AdsManager(Ad ad) {
        this.ad = ad;
    }

    void attach(ImaSdkSettings settings, AdDisplayContainer container) {
        this.settings = settings;
        this.container = container;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void init() {
        post(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (started || destroyed) return;
        started = true;
        resumedAt = SystemClock.uptimeMillis();
        post(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        post(AdEvent.AdEventType.STARTED);
    }

    public void pause() {
        if (!started || paused || destroyed) return;
        playedMs += SystemClock.uptimeMillis() - resumedAt;
        paused = true;
        post(AdEvent.AdEventType.PAUSED);
    }

    public void resume() {
        if (!paused || destroyed) return;
        paused = false;
        resumedAt = SystemClock.uptimeMillis();
        post(AdEvent.AdEventType.RESUMED);
    }

    public void discardAdBreak() {
        if (started && !paused) playedMs += SystemClock.uptimeMillis() - resumedAt;
        started = false;
    }

    public void destroy() {
        destroyed = true;
        eventListeners.clear();
        errorListeners.clear();
    }

    public VideoProgressUpdate getAdProgress() {
        long current = playedMs + (started && !paused ? SystemClock.uptimeMillis() - resumedAt : 0);
        return new VideoProgressUpdate(current, (long) (ad.getDuration() * 1000));
    }

    /** Test use only: the ad sends this event now. */
    public void sendEventForTest(AdEvent.AdEventType type) {
        dispatch(type);
    }

    /** Test use only: the ad fails now with this error. */
    public void sendErrorForTest(AdError error) {
        AdErrorEvent event = new AdErrorEvent() {
            @Override public AdError getError() {
                return error;
            }

            @Override public Object getUserRequestContext() {
                return null;
            }
        };
        for (AdErrorEvent.AdErrorListener l : errorListeners) l.onAdError(event);
    }

    private void post(AdEvent.AdEventType type) {
        handler.post(() -> {
            if (!destroyed) dispatch(type);
        });
    }

    private void dispatch(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent() {
            @Override public AdEventType getType() {
                return type;
            }

            @Override public Ad getAd() {
                return ad;
            }
        };
        for (AdEvent.AdEventListener l : eventListeners) l.onAdEvent(event);
    }
}
