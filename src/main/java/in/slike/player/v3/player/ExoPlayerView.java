package in.slike.player.v3.player;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;

/** The ExoPlayer player of the facades (HLS, DASH, MP4, audio, live), with a play queue. */
public class ExoPlayerView extends CorePlayerDelegate {
    public ExoPlayerView(Context context, ViewGroup parent, FrameLayout contentView, FragmentManager fragmentManager, IMediaStatus statusCallback) {
        super(new CorePlayer(context));
        if (statusCallback != null) corePlayer.addListener(statusCallback);
    }

    public void addtoQueue(MediaConfig[] configs) {
        corePlayer.addToQueue(configs);
    }
}
