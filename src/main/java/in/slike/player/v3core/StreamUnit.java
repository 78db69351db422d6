package in.slike.player.v3core;

import java.io.Serializable;

/** One playable source of a stream: its type, URL and an optional secondary URL. */
public class StreamUnit implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int sourceType;
    private String url, secondaryUrl;
    private boolean useSecondary;
    /** For a DAI unit: the URL (and its source type) played when the DAI stream fails. */
    public String fallbackUrlDai = "";
    public int fallbackSourceType = K.SOURCE_NONE;

    public StreamUnit(int sourceType, String url, String secondaryUrl) {
        this.sourceType = sourceType;
        this.url = url == null ? "" : url;
        this.secondaryUrl = secondaryUrl == null ? "" : secondaryUrl;
    }

    /** DAI unit whose fallback is the given URL of source type key. */
    public static StreamUnit getStreamObjectDai(String url, int key) {
        StreamUnit unit = new StreamUnit(K.SOURCE_DAI, url, "");
        unit.fallbackUrlDai = url == null ? "" : url;
        unit.fallbackSourceType = key;
        return unit;
    }

    /** The secondary URL once switched to it, else the primary one. */
    public String getURL() {
        return useSecondary && hasSecondary() ? secondaryUrl : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean hasSecondary() {
        return !secondaryUrl.isEmpty();
    }

    /** Switches to (or back from) the secondary URL; false when there is none to switch to. */
    public boolean switchToSecondary(boolean state) {
        if (state && !hasSecondary()) return false;
        useSecondary = state;
        return true;
    }
}
