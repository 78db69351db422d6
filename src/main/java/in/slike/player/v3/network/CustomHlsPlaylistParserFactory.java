/*
 * A playlist parser factory whose setters record the stream's settings and return the factory so
 * calls can be chained. Both create methods return the parsers of ExoPlayer's
 * DefaultHlsPlaylistParserFactory unchanged.
 */
package in.slike.player.v3.network;

import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

/**
 * The playlist parser factory of Slike HLS sources. Parsing is ExoPlayer's own; the settings
 * say how the stream was built (non-sequential segments allowed, the host of its segments,
 * encrypted segments).
 */
public final class CustomHlsPlaylistParserFactory implements HlsPlaylistParserFactory {
    /**
     * One default factory, shared by both create methods for the life of this object.
     */
    private final HlsPlaylistParserFactory parserFactory = new DefaultHlsPlaylistParserFactory();
    private boolean allowNonSeq;
    private String baseURLs;
    private boolean encrypted;

    public CustomHlsPlaylistParserFactory allowNonSeq(boolean allowNonSeq) {
        this.allowNonSeq = allowNonSeq;
        return this;
    }

    public CustomHlsPlaylistParserFactory setBaseURLs(String baseURLs) {
        this.baseURLs = baseURLs;
        return this;
    }

    public CustomHlsPlaylistParserFactory setIsEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        // Used for the first playlist that is loaded, which may be a multivariant playlist or a
        // media playlist.
        return parserFactory.createPlaylistParser();
    }

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMultivariantPlaylist multivariantPlaylist, HlsMediaPlaylist previousMediaPlaylist) {
        // Used for media playlist refreshes; previousMediaPlaylist may be null, and when present
        // it lets a delta update be merged with the earlier playlist.
        return parserFactory.createPlaylistParser(multivariantPlaylist, previousMediaPlaylist);
    }
}
