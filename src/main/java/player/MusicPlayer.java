package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ixvevel.np.shared.framework.PlaybackState;

import java.io.IOException;

/**
 * The live-audio player: loads a stream asynchronously, starts it once prepared unless paused in
 * the meantime, and reports a failure to the music service.
 */
public class MusicPlayer extends MediaPlayer {

    /** True once the loaded source is prepared. */
    public boolean prepared;
    private boolean preparing;
    private boolean paused;

    public static MusicPlayer create() {
        return new MusicPlayer();
    }

    /** Prepared and not preparing another source: start() may be called. */
    public boolean isReady() {
        return prepared && !preparing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public void loadSource(Context context, String url) throws IOException {
        final Context appContext = context.getApplicationContext();
        reset();
        prepared = false;
        preparing = true;
        setDataSource(appContext, Uri.parse(url));
        setOnPreparedListener(player -> {
            prepared = true;
            preparing = false;
            if (!paused) {
                start();
                PlaybackState.setStatus(appContext, PlaybackState.Status.PLAYING);
                PlayerController.updateNotification(appContext);
                PlayerListener listener = PlayerController.getListener("LISTENER_KEY_PLAYER_ACTIVITY");
                if (listener != null) {
                    listener.onPlay();
                }
            }
        });
        setOnErrorListener((player, what, extra) -> {
            preparing = false;
            PlayerController.handleError(appContext, "Unable to play", ErrorType.OTHER);
            return true;
        });
        prepareAsync();
    }
}
