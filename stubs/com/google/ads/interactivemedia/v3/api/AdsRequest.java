// Stand-in for the IMA SDK's AdsRequest (the IMA SDK is not served): the VAST tag and content
// details of one ad request.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private String adTagUrl, contentTitle, contentUrl;
    private float contentDuration, vastLoadTimeout;
    private boolean adWillPlayMuted;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentDuration(float contentDuration) {
        this.contentDuration = contentDuration;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setVastLoadTimeout(float vastLoadTimeout) {
        this.vastLoadTimeout = vastLoadTimeout;
    }

    public void setAdWillPlayMuted(boolean adWillPlayMuted) {
        this.adWillPlayMuted = adWillPlayMuted;
    }
}
