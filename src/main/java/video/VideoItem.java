package video;

import android.content.Context;
import android.os.Bundle;

import in.slike.player.v3core.configs.MediaConfig;
import utils.ViewUtils;
import xj.AdSettings;

/**
 * A video that an inline Slike player shows: its Slike media, the page it sits on (section, page
 * section and template for the player's ad and analytics settings), its neighbours, and what the
 * player may offer for it (share, picture-in-picture, ads).
 */
public class VideoItem {

    private final String videoId;
    private final MediaConfig mediaConfig;
    private final String section;
    private final String pageSection;
    private final String pageTemplate;
    private final boolean hasNext;
    private final boolean hasPrev;
    private final boolean share;
    private final boolean pip;
    private final boolean skipAds;
    private final Bundle extras;

    public VideoItem(String videoId, MediaConfig mediaConfig, String section, String pageSection, String pageTemplate,
                     boolean hasNext, boolean hasPrev, boolean share, boolean pip, boolean skipAds, Bundle extras) {
        this.videoId = videoId;
        this.mediaConfig = mediaConfig;
        this.section = section;
        this.pageSection = pageSection;
        this.pageTemplate = pageTemplate;
        this.hasNext = hasNext;
        this.hasPrev = hasPrev;
        this.share = share;
        this.pip = pip;
        this.skipAds = skipAds;
        this.extras = extras;
    }

    public String videoId() {
        return videoId;
    }

    public MediaConfig mediaConfig() {
        return mediaConfig;
    }

    public String section() {
        return section;
    }

    public String pageSection() {
        return pageSection;
    }

    public String pageTemplate() {
        return pageTemplate;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean hasPrev() {
        return hasPrev;
    }

    public boolean showShare() {
        return share;
    }

    /** Picture-in-picture needs the item to allow it and an activity to shrink. */
    public boolean supportsPip(Context context) {
        return pip && ViewUtils.findActivity(context) != null;
    }

    /** Ads are skipped for this item, and for every item while the app's ads are off. */
    public boolean shouldSkipAds(Context context) {
        return skipAds || !AdSettings.getInstance(context).isAdEnabled();
    }

    /** Values sent with the item's analytics bundle event, or null for none. */
    public Bundle extras() {
        return extras;
    }
}
