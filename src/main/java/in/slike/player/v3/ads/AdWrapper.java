package in.slike.player.v3.ads;

import android.os.Handler;
import android.os.Looper;

import in.slike.player.v3.SLAds;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.SAException;

/**
 * The ad engine used when the config does not ask for the new ad player. No ad service is
 * rebuilt here: every ad request answers later on the main looper with "no ad" (state 39), so
 * content goes on.
 */
public class AdWrapper implements ImaAdEngine {
    private static AdWrapper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SLAds currentAd;

    public static synchronized AdWrapper get() {
        if (instance == null) instance = new AdWrapper();
        return instance;
    }

    /** The ad view of the running ad, or null. */
    public SLAds getCurrentAd() {
        return currentAd;
    }

    @Override
    public void tryToPlayAd(MediaConfig config, RenderingObjects renderingObjects, int mediaThreshold, long time, IMediaStatus status, IAdStatus adStatus) {
        if (adStatus == null) return;
        handler.post(() -> adStatus.onResult(false, 39, null, new SAException("No ad available", 502)));
    }

    @Override
    public void playerProgress(MediaConfig config, RenderingObjects renderingObjects, int threshold, IMediaStatus status, String videoId, int ratio, IAdStatus adStatus) {
    }

    @Override
    public int getNearestPoint(long pos, long[] midRollArray, boolean[] midRoll) {
        return -1;
    }

    @Override
    public boolean isOpportunityMissed(long position, long missedDeferredPrerollMs, int deferredMode) {
        return position > missedDeferredPrerollMs;
    }

    @Override
    public boolean isAdInProgress() {
        return currentAd != null;
    }

    @Override
    public void destroyAdIfRunning() {
        if (currentAd != null) currentAd.destroyAd();
        currentAd = null;
    }

    @Override
    public void resumeAd() {
        if (currentAd != null) currentAd.resumeAd();
    }

    @Override
    public void pauseAd() {
        if (currentAd != null) currentAd.pauseAd();
    }

    @Override
    public void playAd() {
        if (currentAd != null) currentAd.playAd();
    }

    @Override
    public void mute(boolean mute) {
    }
}
