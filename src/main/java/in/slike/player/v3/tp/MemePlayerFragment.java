package in.slike.player.v3.tp;

import android.content.Context;
import android.widget.FrameLayout;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3.player.CorePlayerDelegate;

/** The player of meme clips (type 14): their stream URL plays on the SDK's ExoPlayer engine. */
public class MemePlayerFragment extends CorePlayerDelegate {
    public MemePlayerFragment(Context context, FrameLayout contentView) {
        super(new CorePlayer(context));
    }
}
