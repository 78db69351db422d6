package in.slike.player.v3core;

import in.slike.player.v3core.mdos.AdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player configuration of an api key, as the config server sends it (CLWorker). It is cached
 * in a file named after the key, so it is Serializable.
 */
public class Config implements Serializable {
    private static final long serialVersionUID = 1L;
    public String apikey = "", analyticsUrl = "", channel = "", product = "", fallbackplaylist = "", platform = "", business = "", meta = "";
    public int retry = 30000, adInterval = 5000, interval = 10000, gifInterval = 5000, adPlayed, videoPlayed, adTimeout = 6000,
            maxAdRequests = 100, deferredPreroll, deferredMidroll, simuLiveSyncTimeDiff = 8000, midOverlayDisplayTime = 10000,
            midOverlayInterval = 20000;
    public boolean multiStat, packageBlocking, isMute, isAdFromApiKey;
    public boolean enableEvtStatHandling, enableCue, enableCueBackupPoll;
    public long lConfLoadTime, lastUpdated;
    public String[] tsu = null;
    public HashMap<String, String> mediaMap = new HashMap<>();
    public HashMap<String, Ads> adsMap = new HashMap<>();
    private String gaID = "", thumbPreviewUrl = "";
    private int[] hIntervArray = new int[4];
    private int midroll_index = 0;

    /**
     * Fills what this config lacks from an older one: media and ad entries under keys it does not
     * have, the api key, the GA id and the time-sync list.
     */
    public void mergeConfig(Config old) {
        if (old == null) return;
        for (Map.Entry<String, String> e : old.mediaMap.entrySet()) mediaMap.putIfAbsent(e.getKey(), e.getValue());
        for (Map.Entry<String, Ads> e : old.adsMap.entrySet()) adsMap.putIfAbsent(e.getKey(), e.getValue());
        if (apikey == null || apikey.isEmpty()) apikey = old.apikey;
        if (gaID == null || gaID.isEmpty()) gaID = old.gaID;
        if (tsu == null) tsu = old.tsu;
    }

    public String getApikey() {
        return apikey;
    }

    public String getGaID() {
        return gaID;
    }

    /** source tells who set it (1 = the config server). */
    public void setGaID(String gaID, byte source) {
        this.gaID = gaID == null ? "" : gaID;
    }

    public String getThumbPreviewUrl() {
        return thumbPreviewUrl;
    }

    public void setThumbPreviewUrl(String url) {
        thumbPreviewUrl = url;
    }

    public int[] gethIntervArray() {
        return hIntervArray;
    }

    public void sethIntervArray(int[] arr) {
        hIntervArray = arr;
    }

    /** The ad entries of a slot type under the config key; empty when there are none. */
    public List<AdObject> getAds(int type, String key) {
        Ads ads = key == null ? null : adsMap.get(key);
        return ads == null ? new ArrayList<>() : ads.get(type);
    }

    public long getAdPlayed() {
        return adPlayed;
    }

    public long getVideoPlayed() {
        return videoPlayed;
    }

    public int getAdTimeout() {
        return adTimeout;
    }

    public int getSimuLiveSyncTimeDiff() {
        return simuLiveSyncTimeDiff;
    }

    public int getMidroll_index() {
        return midroll_index;
    }

    public void setMidroll_index(int index) {
        midroll_index = index;
    }

    public boolean isEnableEvtStatHandling() {
        return enableEvtStatHandling;
    }

    public boolean isEnableCue() {
        return enableCue;
    }

    public boolean isEnableCueBackupPoll() {
        return enableCueBackupPoll;
    }
}
