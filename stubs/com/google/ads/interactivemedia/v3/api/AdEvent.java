// Stand-in for the IMA SDK's AdEvent (the IMA SDK is not served): an ad's event and its type.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        LOADED, STARTED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, PAUSED, RESUMED, AD_PROGRESS,
        FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, CLICKED, SKIPPED, COMPLETED, ALL_ADS_COMPLETED,
        AD_BREAK_FETCH_ERROR
    }

    AdEventType getType();

    Ad getAd();
}
