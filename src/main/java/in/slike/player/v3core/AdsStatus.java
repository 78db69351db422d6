/*
 * A mutable holder for the state of one ad: what it is, where it sits in the sequence, its timing,
 * its retries and any error. The no-argument constructor stamps the creation time. The copy
 * constructor produces an independent snapshot, and toString renders most fields for logging.
 */
package in.slike.player.v3core;

import androidx.annotation.NonNull;

import in.slike.player.v3core.utils.SAException;

public final class AdsStatus {
    public String id = "", adId = "", title = "", creativeId = "", advertiser = "", contentType = "";
    public boolean skippable = false;
    /**
     * The numeric defaults, such as currentState starting at -10 and adType and adsProvider at 1,
     * are what a fresh instance reports until a caller overwrites them.
     */
    public int position, adType = 1, duration, retryCount = 0, adsProvider = 1, currentState = -10;
    public boolean isPrefetch=false;
    public int deferredMode=-1;
    public int  totalAds, currentAdsIndex, adDataFetchTime, adMediaLoadTime;
    public SAException adError = null;
    public String prefetchID = "";
    /**
     * This field is package-private and has no setter here. It is set only by the constructors, so
     * it records when the original status object was created.
     */
    long timestamp = 0;
    public long adResumeTime=0 ;
    public String campaignId = "";
    public int adSeq=0;

    public AdsStatus() {
        timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // The id field is not part of this string, so two statuses that differ only in id print
        // identically.
        return "AdsStatus{" +
                "adId='" + adId + '\'' +
                ", title='" + title + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", advertiser='" + advertiser + '\'' +
                ", contentType='" + contentType + '\'' +
                ", skippable=" + skippable +
                ", adType=" + adType +
                ", campaignId='" + campaignId + '\'' +
                ", duration=" + duration +
                ", position=" + position +
                ", retryCount=" + retryCount +
                ", adsProvider=" + adsProvider +
                ", currentState=" + currentState +
                ", isPrefetch=" + isPrefetch +
                ", totalAds=" + totalAds +
                ", currentAdsIndex=" + currentAdsIndex +
                ", adDataFetchTime=" + adDataFetchTime +
                ", adMediaLoadTime=" + adMediaLoadTime +
                ", adError=" + adError +
                ", prefetchID='" + prefetchID + '\'' +
                ", timestamp=" + timestamp +
                ", adResumeTime=" + adResumeTime +
                ", adseq=" + adSeq+
                ", deferredMode=" + deferredMode+
                '}';
    }

    /**
     * Every field is copied. The strings are immutable, so sharing them is harmless, but the error
     * is rebuilt through its own copy constructor so the copy does not share the mutable exception
     * object.
     */
    public AdsStatus(@NonNull AdsStatus adsStatus) {
        this.id = adsStatus.id;
        this.adId = adsStatus.adId;
        this.title = adsStatus.title;
        this.creativeId = adsStatus.creativeId;
        this.advertiser = adsStatus.advertiser;
        this.contentType = adsStatus.contentType;
        this.adType = adsStatus.adType;
        this.skippable = adsStatus.skippable;
        this.campaignId = adsStatus.campaignId;
        this.duration = adsStatus.duration;
        this.position = adsStatus.position;
        this.retryCount = adsStatus.retryCount;
        this.adsProvider = adsStatus.adsProvider;
        this.currentState = adsStatus.currentState;
        this.isPrefetch = adsStatus.isPrefetch;
        this.totalAds = adsStatus.totalAds;
        this.currentAdsIndex = adsStatus.currentAdsIndex;
        this.adDataFetchTime = adsStatus.adDataFetchTime;
        this.adMediaLoadTime = adsStatus.adMediaLoadTime;
        this.adError = adsStatus.adError != null ? new SAException(adsStatus.adError) : null;
        // The source's timestamp is kept rather than the current time, so a copy still reports
        // when the original status was created.
        this.timestamp = adsStatus.timestamp;
        this.prefetchID = adsStatus.prefetchID;
        this.adResumeTime = adsStatus.adResumeTime;
        this.adSeq=adsStatus.adSeq;
        this.deferredMode=adsStatus.deferredMode;
    }
}
