package in.slike.player.v3.tp;

import android.content.Context;
import android.widget.FrameLayout;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3.player.CorePlayerDelegate;

/** The player of GIF media (type 18): their stream URL plays on the SDK's ExoPlayer engine. */
public class GifyPlayerFragment extends CorePlayerDelegate {
    public GifyPlayerFragment(Context context, FrameLayout contentView) {
        super(new CorePlayer(context));
    }
}
