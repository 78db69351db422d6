/*
 * Carries one player's settings as plain state: public flags that the host writes directly,
 * private values behind getters and setters, and the AdSizeMode enum. Nothing here validates or
 * reacts to a change; other classes read the values when they need them, for example
 * ConfigResolver reads autoPlay, volume and the engine switches. Defaults are set in the field
 * declarations, so a fresh instance is already usable.
 */
package in.slike.player.v3core.configs;

/**
 * How the player behaves: volume and mute, ads, recommendations, seeking steps and the
 * recommendation tracking values (re, rp, rsp, rsrc) sent with analytics.
 */
public class PlayerConfig {
    /**
     * Each mode carries a fixed int, returned by getValue, for callers that need a number rather
     * than the enum.
     */
    public enum AdSizeMode {
        DEFAULT(0), ADAPTIVE(1), FULLSCREEN(2);
        private final int value;

        AdSizeMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Public fields with no accessors of their own; code reads and writes them directly.
     */
    public boolean isMute = false, isShortsPlayer = false, encrypted = false, useInternalAds = true, useCustomCache = false,
            retainCurrentMedia = false, autoRepeat = false, autoRepeatList = false, shuffleMode = false,
            isPrerollEnabled = true, isMidrollEnabled = true, isPostrollEnabled = true, isGestureEnable = false;
    public int resizeMode = 0;
    /**
     * Forward and rewind default to 10000 ms, a 10 s seek step; the tracking values re, rp, rsp
     * and rsrc start at -1.
     */
    private int playerVolume = -1, forward = 10000, rewind = 10000, previewMode = 0, re = -1, rp = -1, rsp = -1, rsrc = -1;
    private long controlTimeout = 3000, initialBitrate = 0;
    private boolean skipAd = false, recommendationOn = false, recommendInsidePlayer = false, autoPlay = true, initialMuteAd = false;
    private AdSizeMode adSizeMode = AdSizeMode.DEFAULT;
    /**
     * Quality and speed are kept as strings ("Auto", "1.0") so they can be compared with the
     * option lists.
     */
    private String bitrateMode = "Auto", speedMode = "1.0", referrer = "", adIu = "", ralgo = "", rmn = "";
    /**
     * The size fields start at 0 and the recommendation values r, rec, rm and rtype start at -1.
     */
    private int errorHandlingMode = 0, adType = 0, mfLess = 0, playerWidth, playerHeight, playerArea, r = -1, rec = -1, rm = -1, rtype = -1;
    private boolean recommendedClicked = false, prefetch = true;

    public void skipAds(boolean skip) {
        skipAd = skip;
    }

    public boolean isSkipAd() {
        return skipAd;
    }

    /** -1 means not set yet (ConfigLoader then takes the device's music volume). */
    public int getPlayerVolume() {
        return playerVolume;
    }

    public void setPlayerVolume(int volume) {
        playerVolume = volume;
    }

    public boolean isRecommendationOn() {
        return recommendationOn;
    }

    public void setRecommendationOn(boolean on) {
        recommendationOn = on;
    }

    public boolean isRecommendInsidePlayer() {
        return recommendInsidePlayer;
    }

    public void setRecommendInsidePlayer(boolean inside) {
        recommendInsidePlayer = inside;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isShortsPlayer() {
        return isShortsPlayer;
    }

    public boolean isInitialMuteAd() {
        return initialMuteAd;
    }

    public void setInitialMuteAd(boolean mute) {
        initialMuteAd = mute;
    }

    public AdSizeMode getAdSizeMode() {
        return adSizeMode;
    }

    /** Seek step forward, in ms. */
    public int getForward() {
        return forward;
    }

    /** Seek step back, in ms. */
    public int getRewind() {
        return rewind;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public long getControlTimeout() {
        return controlTimeout;
    }

    /** 0 means the player's default initial bitrate estimate. */
    public long getInitialBitrate() {
        return initialBitrate;
    }

    public boolean isDefaultInitialBitrate() {
        // Any value at or below zero counts as the default: 0 and -1 both return true, and 500000
        // returns false.
        return initialBitrate <= 0;
    }

    public int getRe() {
        return re;
    }

    public void setRe(int re) {
        this.re = re;
    }

    public void setRp(int rp) {
        this.rp = rp;
    }

    public void setRsp(int rsp) {
        this.rsp = rsp;
    }

    public void setRsrc(int rsrc) {
        this.rsrc = rsrc;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Selected quality, one of K.getBitrateValues(). */
    public String getBitrateModes() {
        return bitrateMode;
    }

    public void setBitrateModes(String mode) {
        bitrateMode = mode;
    }

    /** Selected playback speed, one of K.getSpeedModes(). */
    public String getSpeedModes() {
        return speedMode;
    }

    public void setSpeedModes(String mode) {
        speedMode = mode;
    }

    /** 0 reports playback errors; 1 and 2 re-prepare quietly while offline. */
    public int getErrorHandlingModes() {
        return errorHandlingMode;
    }

    /** Referer header sent with media requests. */
    public String getReferrerValue() {
        return referrer;
    }

    public void shouldPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
    }

    public boolean isPrefetch() {
        return prefetch;
    }

    public void setAdIu(String adIu) {
        this.adIu = adIu;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /** Media format reported to analytics: 1 HLS, 2 other. */
    public void setMfLess(int mfLess) {
        this.mfLess = mfLess;
    }

    public void setPlayer_width(int width) {
        playerWidth = width;
    }

    public void setPlayer_height(int height) {
        playerHeight = height;
    }

    public void setPlayer_area(int area) {
        playerArea = area;
    }

    public void setRecommendedClicked(boolean clicked) {
        recommendedClicked = clicked;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setRec(int rec) {
        this.rec = rec;
    }

    public void setRm(int rm) {
        this.rm = rm;
    }

    public void setRtype(int rtype) {
        this.rtype = rtype;
    }

    public void setRalgo(String ralgo) {
        this.ralgo = ralgo;
    }

    public void setRmn(String rmn) {
        this.rmn = rmn;
    }

    // Settings the player engine (in.slike.player.v3) reads through ConfigResolver.
    public boolean seekToEdge = false, useMediaSession = true, disableSessionSeek = false, enableWallCover = false;

    /** 0 turns the seek-bar thumbnails off; 1 shows them on any network but 2G/3G. */
    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }
}
