package in.slike.player.v3.ads;

import android.content.Context;

import in.slike.player.v3.SLAds;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.util.List;

/**
 * Plays IMA ads in the rendering objects' ad container, one {@link IMAAdView} at a time. The ad
 * for a slot comes from the media listener's onAdFor, else from the config's ads for the page
 * section (or "default"). An ad is started once it has loaded; its listener's onResult tells the
 * player to resume content.
 */
public class ImaAdEngineImp implements ImaAdEngine {
    private final Context context;
    private SLAds currentAd;
    private boolean adInProgress;

    public ImaAdEngineImp(Context context) {
        this.context = context;
    }

    public SLAds getCurrentAd() {
        return currentAd;
    }

    @Override
    public void tryToPlayAd(MediaConfig config, RenderingObjects renderingObjects, int type, long time, IMediaStatus mediaStatus, IAdStatus adStatus) {
        AdObject adObject = mediaStatus != null ? mediaStatus.onAdFor(config, type, time) : null;
        if (adObject == null) adObject = findAd(type);
        if (adObject == null || renderingObjects == null || renderingObjects.adContainer == null) {
            if (adStatus != null) adStatus.onResult(false, 57, null, new SAException("No ad for this slot", 404));
            return;
        }
        destroyAdIfRunning();
        Context ctx = context != null ? context : CoreUtilsBase.getLastContextUsingReflection();
        final IMAAdView adView = new IMAAdView(ctx, renderingObjects.parent, renderingObjects.adContainer, adObject);
        currentAd = adView;
        adInProgress = true;
        adView.addListener(new IAdStatus() {
            @Override
            public void onResult(boolean success, int status, Object obj, SAException error) {
                if (currentAd == adView) {
                    currentAd = null;
                    adInProgress = false;
                }
                if (adStatus != null) adStatus.onResult(success, status, obj, error);
            }

            @Override
            public void onEvent(AdsStatus status) {
                if (adStatus != null) adStatus.onEvent(status);
                // a loaded ad is started at once
                if (status != null && status.currentState == 23) adView.playAd();
            }
        });
        adView.setAdObject(config, adObject);
        adView.initAd();
    }

    private AdObject findAd(int type) {
        if (ConfigLoader.get().getConfig() == null) return null;
        List<AdObject> list = ConfigLoader.get().getConfig().getAds(type, ConfigLoader.get().getPageConfig().getSection());
        if (list == null || list.isEmpty()) list = ConfigLoader.get().getConfig().getAds(type, "default");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void playerProgress(MediaConfig config, RenderingObjects renderingObjects, int threshold, IMediaStatus mediaStatus, String videoId, int position, IAdStatus adStatus) {
        // Ads are fetched when they are due (tryToPlayAd), so progress needs no work here.
    }

    @Override
    public void playAd() {
        if (currentAd != null) currentAd.playAd();
    }

    @Override
    public void pauseAd() {
        if (currentAd != null) currentAd.pauseAd();
    }

    @Override
    public void resumeAd() {
        if (currentAd != null) currentAd.resumeAd();
    }

    @Override
    public void mute(boolean mute) {
        // The SDK-owned ad player takes no volume from the app.
    }

    @Override
    public void destroyAdIfRunning() {
        SLAds ad = currentAd;
        currentAd = null;
        adInProgress = false;
        if (ad != null) ad.destroyAd();
    }

    @Override
    public boolean isAdInProgress() {
        return adInProgress;
    }

    /**
     * The index of the last mid-roll point at or before pos (ms), or -1. Whether it has played is
     * for the caller to check in midRoll.
     */
    @Override
    public int getNearestPoint(long pos, long[] midRollArray, boolean[] midRoll) {
        int nearest = -1;
        if (midRollArray == null) return nearest;
        for (int i = 0; i < midRollArray.length; i++) {
            if (midRollArray[i] <= pos && (nearest == -1 || midRollArray[i] >= midRollArray[nearest])) nearest = i;
        }
        return nearest;
    }

    /**
     * A deferred pre-roll (mode 1) is missed once the position has reached its time.
     */
    @Override
    public boolean isOpportunityMissed(long position, long missedDeferredPrerollMs, int deferredMode) {
        return deferredMode == 1 && missedDeferredPrerollMs > 0 && position >= missedDeferredPrerollMs;
    }
}
