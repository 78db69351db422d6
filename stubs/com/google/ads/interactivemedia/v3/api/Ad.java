// Stand-in for the IMA SDK's Ad (the IMA SDK is not served): the details of an ad a test loads.
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final String adId, title;
    private final double duration;
    private final int width, height;
    private final boolean skippable;
    private final AdPodInfo adPodInfo = new AdPodInfo(1, 1);

    /** duration in seconds; width and height of the ad's media in pixels. */
    public Ad(String adId, String title, double duration, int width, int height, boolean skippable) {
        this.adId = adId;
        this.title = title;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.skippable = skippable;
    }

    public String getAdId() {
        return adId;
    }

    public String getCreativeId() {
        return "";
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getContentType() {
        return "";
    }

    public String getTitle() {
        return title;
    }

    public double getDuration() {
        return duration;
    }

    public String[] getAdWrapperIds() {
        return new String[0];
    }

    public int getVastMediaWidth() {
        return width;
    }

    public int getVastMediaHeight() {
        return height;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }
}
