package in.slike.player.v3.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.utils.SAException;

/**
 * Requests the dynamic-ad-insertion stream of a DAI id. No ad service is rebuilt here: the
 * request answers later on the main looper with "fallback", and the stream's fallback URL plays.
 */
public class DaiWrapper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IAdStatus> listeners = new ArrayList<>();
    private final CorePlayer player;
    private final String daiId;
    private String fallbackUrl;

    public DaiWrapper(Context context, CorePlayer player, FrameLayout adContainer, String daiId) {
        this.player = player;
        this.daiId = daiId;
    }

    public void setFallbackUrl(String url) {
        fallbackUrl = url;
    }

    public void addListener(IAdStatus listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void requestAndPlayAds() {
        handler.post(() -> {
            for (IAdStatus listener : new ArrayList<>(listeners)) {
                listener.onResult(false, 39, "fallback", new SAException("DAI stream not available for " + daiId, 502));
            }
            if (fallbackUrl != null && !fallbackUrl.isEmpty()) player.setStreamUrl(fallbackUrl);
        });
    }

    public void clearResources() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
