package in.slike.player.v3core.mdos;

import in.slike.player.v3core.medialoader.utils.Util;

import java.io.Serializable;

/**
 * One ad slot entry: the ad URL, its second (fallback) URL, the slot type (pre 1, mid 2, post 3,
 * mid overlay 4, deferred 5) and the deferred settings.
 */
public class AdObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String url, url2;
    private final int adType;
    public int deferredMode;
    public long deferredTimeMS;

    public AdObject(String url, String url2, int adType, int deferredMode, long deferredTimeMS) {
        this.url = url;
        this.url2 = url2;
        this.adType = adType;
        this.deferredMode = deferredMode;
        this.deferredTimeMS = deferredTimeMS;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl2() {
        return url2;
    }

    public String getId() {
        return Util.getMD5(url);
    }

    public int getAdType() {
        return adType;
    }

    public int getDeferredMode() {
        return deferredMode;
    }
}
