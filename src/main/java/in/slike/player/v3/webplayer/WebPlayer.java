package in.slike.player.v3.webplayer;

import android.widget.FrameLayout;

import in.slike.player.v3.player.WebViewCorePlayer;
import in.slike.player.v3core.Stream;

/** Plays a stream in the SDK's web embed player. */
public class WebPlayer {
    private final WebViewCorePlayer player = new WebViewCorePlayer();

    public void play(FrameLayout parent, Stream stream) {
        player.playVideo(parent, stream);
    }

    public void release() {
        player.releaseVideo();
    }
}
