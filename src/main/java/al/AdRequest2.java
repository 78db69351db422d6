/*
 * Carries the parameters of one ad request. The store, type and request id are fixed when it is
 * built, and every other field is filled in afterwards through its setter. getKey picks which of
 * three identifiers names the request.
 */
package al;

import java.util.HashMap;

/**
 * One ad request: type 1 asks for an item ad, type 2 for a banner in one of the given sizes. Its
 * key names the unit asked for.
 */
public class AdRequest2 {
    /**
     * The shared store handed to whoever handles the request; it cannot change for the request's
     * life.
     */
    private final AdStateStore store;
    private final int type;
    /**
     * Fixed at construction, unlike the fields below, which stay null or 0 until their setters
     * run.
     */
    private final int requestId;
    private String adCode;
    private String adUnitId;
    private String adUnit;
    private String adSlot;
    private String requestKey;
    private String requestValue;
    private String targetingValue;
    private String adSource;
    private String adTag;
    private String section;
    private int adType;
    private int adFormat;
    private int layoutType;
    private int adId;
    /**
     * Null until setAdSizes runs. The array is kept as given, so later changes the caller makes to
     * it show through here.
     */
    private AdSizeSpec[] adSizes;
    /**
     * Starts empty rather than null, so callers can add entries at once. getCustomParams hands out
     * this live map, so edits through it change the request. setCustomParams replaces it with the
     * caller's own map.
     */
    private HashMap<String, String> customParams = new HashMap<>();

    public AdRequest2(AdStateStore store, int type, int requestId) {
        this.store = store;
        this.type = type;
        this.requestId = requestId;
    }

    /** The unit that was asked for: the ad unit, else the ad code, else the slot. */
    public String getKey() {
        // Only null counts as missing here. With adUnit null, adCode "c1" and adSlot "s1", the key
        // is "c1"; with all three null, the key is null.
        if (adUnit != null) {
            return adUnit;
        }
        return adCode != null ? adCode : adSlot;
    }

    public AdStateStore getStore() { return store; }
    public int getType() { return type; }
    public int getRequestId() { return requestId; }
    public String getAdCode() { return adCode; }
    public void setAdCode(String adCode) { this.adCode = adCode; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdUnit() { return adUnit; }
    public void setAdUnit(String adUnit) { this.adUnit = adUnit; }
    public String getAdSlot() { return adSlot; }
    public void setAdSlot(String adSlot) { this.adSlot = adSlot; }
    public String getRequestKey() { return requestKey; }
    public void setRequestKey(String requestKey) { this.requestKey = requestKey; }
    public String getRequestValue() { return requestValue; }
    public void setRequestValue(String requestValue) { this.requestValue = requestValue; }
    public String getTargetingValue() { return targetingValue; }
    public void setTargetingValue(String targetingValue) { this.targetingValue = targetingValue; }
    public String getAdSource() { return adSource; }
    public void setAdSource(String adSource) { this.adSource = adSource; }
    public String getAdTag() { return adTag; }
    public void setAdTag(String adTag) { this.adTag = adTag; }
    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }
    public int getAdType() { return adType; }
    public void setAdType(int adType) { this.adType = adType; }
    public int getAdFormat() { return adFormat; }
    public void setAdFormat(int adFormat) { this.adFormat = adFormat; }
    public int getLayoutType() { return layoutType; }
    public void setLayoutType(int layoutType) { this.layoutType = layoutType; }
    public int getAdId() { return adId; }
    public void setAdId(int adId) { this.adId = adId; }
    public AdSizeSpec[] getAdSizes() { return adSizes; }
    public void setAdSizes(AdSizeSpec[] adSizes) { this.adSizes = adSizes; }
    public HashMap<String, String> getCustomParams() { return customParams; }
    public void setCustomParams(HashMap<String, String> customParams) { this.customParams = customParams; }
}
