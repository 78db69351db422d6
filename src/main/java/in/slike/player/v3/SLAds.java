package in.slike.player.v3;

import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.mdos.AdObject;

/** An ad player of the Slike SDK: fetches one ad and plays it, reporting to its listeners. */
public interface SLAds {
    void addListener(IAdStatus adStatus);

    void destroyAd();

    void fetchAd(MediaConfig config, AdObject adObject, String prefetchID);

    AdObject getAdObject();

    int getAdProvider();

    long getRequestTime();

    int getState();

    boolean getTimerEnabled();

    void pauseAd();

    void playAd();

    void resumeAd();

    void setAdNotLoaded();

    void setAdObject(MediaConfig config, AdObject adObject);

    void setTimerEnabled(boolean enabled);
}
