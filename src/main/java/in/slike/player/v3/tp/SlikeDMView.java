package in.slike.player.v3.tp;

import android.content.Context;
import android.widget.FrameLayout;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3.player.CorePlayerDelegate;

/** The player of Dailymotion media (type 6): their stream URL plays on the SDK's ExoPlayer engine. */
public class SlikeDMView extends CorePlayerDelegate {
    public SlikeDMView(Context context, FrameLayout contentView) {
        super(new CorePlayer(context));
    }
}
