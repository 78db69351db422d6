/*
 * Plays a DAI live stream. requestAndPlayAds builds an IMA loader whose stream display container
 * names this object as the video player, so IMA hands the stream it makes to loadUrl, and loadUrl
 * passes it to the CorePlayer. Listeners registered beforehand hear every state change through one
 * shared AdsStatus, which is updated and sent each time. A failed request goes to onStreamError.
 * clearResources tears down the stream manager and the loader and drops the listeners.
 */
package in.slike.player.v3.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays a dynamic-ad-insertion (DAI) stream: asks IMA for the stream of the DAI id and hands its
 * URL to the CorePlayer. When the request fails, listeners hear "fallback" and the fallback URL is
 * played if one was given, else "invalidID".
 */
public class DaiWrapper implements VideoStreamPlayer {
    private final Context context;
    private final CorePlayer player;
    private final FrameLayout adContainer;
    private final String daiId;
    private final List<IAdStatus> listeners = new ArrayList<>();
    private final AdsStatus state = new AdsStatus();
    /**
     * Never null, so onStreamError needs only an emptiness test to decide whether a fallback
     * exists.
     */
    private String fallbackUrl = "";
    private AdsLoader adsLoader;
    private StreamManager streamManager;

    public DaiWrapper(Context context, CorePlayer player, FrameLayout adContainer, String daiId) {
        this.context = context;
        this.player = player;
        this.adContainer = adContainer;
        this.daiId = daiId;
    }

    public void setFallbackUrl(String url) {
        // A null URL becomes "", so null and "" both mean there is no fallback.
        fallbackUrl = url == null ? "" : url;
    }

    public void addListener(IAdStatus listener) {
        // Null listeners and listeners already present (by equals) are ignored, so no listener
        // hears an event twice.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void requestAndPlayAds() {
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        // The display container links the ad container and this player, which is how IMA reaches
        // loadUrl.
        adsLoader = factory.createAdsLoader(context, factory.createImaSdkSettings(), factory.createStreamDisplayContainer(adContainer, this));
        adsLoader.addAdErrorListener(this::onStreamError);
        adsLoader.addAdsLoadedListener(event -> {
            streamManager = event.getStreamManager();
            // If the loaded event carries no manager, the event is still sent and no stream
            // starts.
            if (streamManager != null) streamManager.init();
            sendEvent(43);
        });
        // The DAI id is the asset key, and no API key is passed.
        adsLoader.requestStream(factory.createLiveStreamRequest(daiId, null));
        // Listeners hear this state right after the request goes out, before any loaded or error
        // callback.
        sendEvent(22);
    }

    /** The stream IMA made for the DAI id. */
    @Override
    public void loadUrl(String url, List<HashMap<String, String>> subtitles) {
        // Subtitles are not used; the URL replaces the player's current stream.
        player.setStreamUrl(url);
    }

    public void clearResources() {
        if (streamManager != null) streamManager.destroy();
        // Fields are nulled so that a second call does nothing.
        streamManager = null;
        if (adsLoader != null) adsLoader.release();
        adsLoader = null;
        listeners.clear();
    }

    /**
     * Error path: the state code is sent first, then each listener gets onResult with "fallback"
     * or "invalidID", and only then does playback of the fallback URL start.
     */
    private void onStreamError(AdErrorEvent event) {
        SAException error = new SAException(event.getError().getMessage(), event.getError().getErrorCodeNumber());
        // The error is stored on the shared state so that listeners of the event can read it.
        state.adError = error;
        sendEvent(57);
        boolean fallback = !TextUtils.isEmpty(fallbackUrl);
        for (IAdStatus listener : new ArrayList<>(listeners))
            listener.onResult(false, 57, fallback ? "fallback" : "invalidID", error);
        if (fallback) player.setStreamUrl(fallbackUrl);
    }

    private void sendEvent(int adState) {
        state.currentState = adState;
        // Iterating a copy lets a listener add listeners or call clearResources from its callback
        // without a ConcurrentModificationException.
        for (IAdStatus listener : new ArrayList<>(listeners)) listener.onEvent(state);
    }
}
