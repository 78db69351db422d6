/*
 * Wraps an ExoPlayer MediaSource that is built only after the stream for a MediaConfig id has
 * loaded, and forwards every MediaSource call to it. The constructor starts the load. The callback
 * assigns the wrapped source and then notifies the caller's listener. Until that callback has run
 * with a non-null stream the wrapped field is null, so the player must not enable, prepare or
 * query this source before the listener reports a loaded stream.
 */
package in.slike.player.v3.mediasource;

import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import in.slike.player.v3.network.ExoPlayerFactory;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

import java.io.IOException;
import java.util.ArrayList;

public final class SlikeMediaSource implements MediaSource {
    // Wrapped source that every call is forwarded to.
    private MediaSource mediaSource = null;

    /**
     * Requests stream data for the config's id and builds the wrapped source from the loaded stream,
     * at once when it is cached. Only the single-stream result reaches the caller's listener.
     * bitmapURL, useCustomView and useRetainedPlayer are not read here.
     */
    public SlikeMediaSource(MediaConfig mediaConfig, String bitmapURL, boolean useCustomView, boolean useRetainedPlayer, IStreamListener listener) {
        // The wrapped source is assigned inside this callback, so it may be set before the
        // constructor returns or only later, depending on when the loader calls back.
        ConfigLoader.get().loadStreamData(null, mediaConfig.getId(), new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream stream, SAException exception) {
                // The loaded stream gives the source that the calls below are handed to.
                if (stream != null) {
                    // The builder works from the MediaConfig rather than from the Stream object,
                    // and only the first element of the pair it returns is kept as the wrapped
                    // source.
                    mediaSource = new ExoPlayerFactory.SourceBuilder(mediaConfig).build().first;
                }
                // The caller is told after the assignment above, so a listener that starts
                // playback on a non-null stream finds the wrapped source ready. The exception is
                // passed through whether or not a stream arrived.
                if (listener != null) {
                    listener.onStreamLoaded(stream, exception);
                }
            }

            @Override
            public void onStreamLoaded(ArrayList<Stream> arrayList, SAException exception) {
                // List results go to the interface default and not to the caller's listener, and
                // they never set the wrapped source.
                IStreamListener.super.onStreamLoaded(arrayList, exception);
            }
        });
    }

    @Override
    public void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener) {
        mediaSource.addDrmEventListener(handler, eventListener);
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        mediaSource.addEventListener(handler, eventListener);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return mediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void disable(MediaSourceCaller caller) {
        mediaSource.disable(caller);
    }

    @Override
    public void enable(MediaSourceCaller caller) {
        mediaSource.enable(caller);
    }

    @Override
    public Timeline getInitialTimeline() {
        return mediaSource.getInitialTimeline();
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaSource.getMediaItem();
    }

    @Override
    public boolean isSingleWindow() {
        return mediaSource.isSingleWindow();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        mediaSource.maybeThrowSourceInfoRefreshError();
    }

    @Deprecated
    @Override
    public void prepareSource(MediaSourceCaller caller, TransferListener mediaTransferListener) {
        // The deprecated two-argument form goes through the interface default, which in ExoPlayer
        // calls the three-argument overload below with an unset PlayerId, so both forms reach the
        // wrapped source.
        MediaSource.super.prepareSource(caller, mediaTransferListener);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod);
    }

    @Override
    public void releaseSource(MediaSourceCaller caller) {
        mediaSource.releaseSource(caller);
    }

    @Override
    public void removeDrmEventListener(DrmSessionEventListener eventListener) {
        mediaSource.removeDrmEventListener(eventListener);
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        mediaSource.removeEventListener(eventListener);
    }

    @Override
    public void prepareSource(MediaSourceCaller caller, TransferListener mediaTransferListener, PlayerId playerId) {
        mediaSource.prepareSource(caller, mediaTransferListener, playerId);
    }
}
