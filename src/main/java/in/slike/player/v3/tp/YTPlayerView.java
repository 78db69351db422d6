package in.slike.player.v3.tp;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3.player.CorePlayerDelegate;

/** The player of YouTube media (type 20): their stream URL plays on the SDK's ExoPlayer engine. */
public class YTPlayerView extends CorePlayerDelegate {
    public YTPlayerView(Context context, FrameLayout contentView, LifecycleOwner lifecycleOwner) {
        super(new CorePlayer(context));
    }
}
