// Stand-in for the IMA SDK's AdErrorEvent (the IMA SDK is not served): an ad error as delivered
// to listeners.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    AdError getError();

    Object getUserRequestContext();
}
