/*
 * Holds a media item's simulive schedule and display fields as a Serializable bean of string, int
 * and long properties, each with a plain getter and setter that checks nothing. Stream keeps one
 * as its simulive config, and its updateLiveStatusForSimulive compares the current server time in
 * seconds against getStartTime and getEndTime to report scheduled, live or ended. An end time of 0
 * means the replay never ends. Strings start empty and numbers at zero, so a fresh instance reads
 * as already live from time 0.
 */
package in.slike.player.v3core;

import java.io.Serializable;

/** Simulive (scheduled replay as live) details of a media item, as its media-info reply gives them. */
public class SlikeSimuliveConfig implements Serializable {
    /**
     * Fixed version number, so serialized copies remain readable while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every string starts empty rather than null; a getter returns null only after a setter stored
     * null.
     */
    private String id = "", kid = "", name = "", at = "", image = "", thumb = "", poster = "", customThumb = "", customPlayer = "", customPoster = "", description = "", vendor = "", vendorName = "", ag = "", slikeId = "", serverTime = "", customSocialImage = "", tags = "";
    /**
     * Kept as ints; nothing here limits them to 0 or 1.
     */
    private int isPrime, isLive, audioOnly, simulive;
    /**
     * Start and end times are in the same seconds as Stream's server time, since they are compared
     * with it directly.
     */
    private long startTime, endTime, duration;

    public String getId() {
        return id;
    }

    /**
     * Stored as given, with no null or blank check.
     */
    public void setId(String v) {
        id = v;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String v) {
        kid = v;
    }

    public String getName() {
        return name;
    }

    public void setName(String v) {
        name = v;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String v) {
        at = v;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String v) {
        image = v;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String v) {
        thumb = v;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String v) {
        poster = v;
    }

    public String getCustomThumb() {
        return customThumb;
    }

    public void setCustomThumb(String v) {
        customThumb = v;
    }

    public String getCustomPlayer() {
        return customPlayer;
    }

    public void setCustomPlayer(String v) {
        customPlayer = v;
    }

    public String getCustomPoster() {
        return customPoster;
    }

    public void setCustomPoster(String v) {
        customPoster = v;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String v) {
        description = v;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String v) {
        vendor = v;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String v) {
        vendorName = v;
    }

    public String getAg() {
        return ag;
    }

    public void setAg(String v) {
        ag = v;
    }

    public String getSlikeId() {
        return slikeId;
    }

    public void setSlikeId(String v) {
        slikeId = v;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String v) {
        serverTime = v;
    }

    public String getCustomSocialImage() {
        return customSocialImage;
    }

    public void setCustomSocialImage(String v) {
        customSocialImage = v;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String v) {
        tags = v;
    }

    public int getIsPrime() {
        return isPrime;
    }

    public void setIsPrime(int v) {
        isPrime = v;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int v) {
        isLive = v;
    }

    public int getAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(int v) {
        audioOnly = v;
    }

    public int getSimulive() {
        return simulive;
    }

    public void setSimulive(int v) {
        simulive = v;
    }

    /**
     * While server time is below this value, Stream reports status -1 (scheduled) with this time.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * A value of 0 makes the stream count as started at once, since server time is never below it.
     */
    public void setStartTime(long v) {
        startTime = v;
    }

    /**
     * At or after this time Stream reports status 0 (ended), but only when the value is above 0.
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Setting 0 removes the end, so the stream stays live once started.
     */
    public void setEndTime(long v) {
        endTime = v;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long v) {
        duration = v;
    }
}
