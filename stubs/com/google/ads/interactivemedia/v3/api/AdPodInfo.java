// Stand-in for the IMA SDK's AdPodInfo (the IMA SDK is not served): an ad's place in its break.
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {
    private final int adPosition, totalAds;

    AdPodInfo(int adPosition, int totalAds) {
        this.adPosition = adPosition;
        this.totalAds = totalAds;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public int getTotalAds() {
        return totalAds;
    }
}
