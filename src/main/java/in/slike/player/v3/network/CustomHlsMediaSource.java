/*
 * Builds Slike HLS sources. The Factory forwards its settings to an HlsMediaSource.Factory and
 * also keeps a segment duration. createMediaSource builds ExoPlayer's HLS source and wraps it, and
 * WrappingMediaSource passes all media-source work to that child. The duration is only stored, so
 * callers can read it back through getChunkDur.
 */
package in.slike.player.v3.network;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.WrappingMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/** A Slike HLS source: ExoPlayer's HLS source with the segment duration its stream was cut to. */
public final class CustomHlsMediaSource extends WrappingMediaSource {
    private final int chunkDur;

    private CustomHlsMediaSource(MediaSource hlsSource, int chunkDur) {
        super(hlsSource);
        // Fixed when the source is made, and no later Factory change affects it.
        this.chunkDur = chunkDur;
    }

    /** The segment duration in seconds (1 for encrypted streams, 3 otherwise). */
    public int getChunkDur() {
        return chunkDur;
    }

    public static final class Factory {
        private final HlsMediaSource.Factory factory;
        /**
         * It is 0 until setChunkDur is called, and it is read on every createMediaSource call.
         */
        private int chunkDur;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new HlsMediaSource.Factory(dataSourceFactory);
        }

        public Factory setAllowChunklessPreparation(boolean allow) {
            // Allows preparation without loading segments when the playlist already declares the
            // formats.
            factory.setAllowChunklessPreparation(allow);
            return this;
        }

        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            factory.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        public Factory setPlaylistParserFactory(HlsPlaylistParserFactory parserFactory) {
            factory.setPlaylistParserFactory(parserFactory);
            return this;
        }

        /**
         * No range check is applied; the value is stored as given.
         */
        public Factory setChunkDur(int chunkDur) {
            this.chunkDur = chunkDur;
            return this;
        }

        public CustomHlsMediaSource createMediaSource(MediaItem mediaItem) {
            // Settings must be in place before this call, because ExoPlayer's factory reads them
            // when it builds the source.
            return new CustomHlsMediaSource(factory.createMediaSource(mediaItem), chunkDur);
        }
    }
}
