package in.slike.player.v3.network;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

/**
 * The load-error policy of every Slike source: a failed load is retried up to six times, as
 * live playlists and segments often fail once before they appear.
 */
public class CustomPolicy extends DefaultLoadErrorHandlingPolicy {
    public CustomPolicy() {
        super(6);
    }
}
