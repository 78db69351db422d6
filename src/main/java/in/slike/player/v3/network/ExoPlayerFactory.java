/*
 * Builds ExoPlayer instances, player views and media sources for a stream, and keeps a small cache
 * of built sources keyed by media id. A source is built by resolving the config's Stream through
 * ConfigLoader and picking its StreamUnit URL. The URL then passes the URL and playback-rule
 * checks, its content type is inferred from the extension, and a DASH, HLS or progressive source
 * is created and merged with any subtitle sources. All state is static and shared: the player and
 * track selector set by newSimpleInstance, memoized data, cache and bandwidth-meter factories, and
 * two parallel lists acting as the id-to-source cache. cleanup releases the current player and
 * drops the bandwidth meter, so the next player built gets a fresh one.
 */
package in.slike.player.v3.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;

import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3.crypto.EncryptedDataSourceFactory;
import in.slike.player.v3.crypto.EncryptedFileDataSourceFactory;
import in.slike.player.v3.mfless.HLSManifestLess;
import in.slike.player.v3.mfless.ManifestlessSourceFactory;
import in.slike.player.v3.player.BitrateHelper;
import in.slike.player.v3.player.ExoPlayerView;
import in.slike.player.v3.tp.GifyPlayerFragment;
import in.slike.player.v3.tp.MemePlayerFragment;
import in.slike.player.v3.tp.SlikeDMView;
import in.slike.player.v3.tp.SlikeFBView;
import in.slike.player.v3.tp.YTPlayerView;
import in.slike.player.v3.webplayer.WebPlayer;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.K;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamUnit;
import in.slike.player.v3core.Subtitle;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


public final class ExoPlayerFactory {

    private static final String TAG_DEBUG = "ExoPlayerFactory";
    private static final String TAG = "SAPlayerFactory";
    private static DefaultTrackSelector trackSelector;
    private static ExoPlayer player;
    private static DataSource.Factory dataFactory;
    private static StreamBandwidthMeter singletonBandwidthMeter;
    /**
     * Parallel to dictMediaString: the source at index i belongs to the id at index i, so both
     * lists must always be changed together.
     */
    private static ArrayList<MediaSource> dictMedia = new ArrayList<>();
    private static ArrayList<String> dictMediaString = new ArrayList<>();
    /**
     * Upper bound on cached sources; a value of zero or less turns eviction off and lets the cache
     * grow without limit.
     */
    private static int MEDIA_CACHE_SIZE = 20;

    private ExoPlayerFactory() {
    }

    /**
     * Adds only when no source is cached for the id yet (case-insensitive match via
     * getMediaSource), so a duplicate id keeps its first source. Null sources and empty ids are
     * dropped silently.
     */
    private static synchronized void addMediaSource(String id, MediaSource mediaSrc) {
        if (mediaSrc == null || TextUtils.isEmpty(id))
            return;

        MediaSource old = getMediaSource(id);

        if (old == null) {
            // FIFO eviction: with 20 entries cached, adding a 21st removes index 0, the oldest
            // insertion, from both lists before appending.
            if (MEDIA_CACHE_SIZE > 0 && dictMedia.size() >= MEDIA_CACHE_SIZE) {
                dictMediaString.remove(0);
                dictMedia.remove(0);
            }
            dictMediaString.add(id);
            dictMedia.add(mediaSrc);
        }

    }

    /**
     * Memoized for the whole process; the first call fixes the cache and upstream factory that
     * every later caller receives.
     */
    private static CacheDataSource.Factory cachedFactory = null;
    /**
     * The bandwidthMeter flag only reaches buildDataSourceFactory, which ignores it once
     * dataFactory exists, so it can have effect only on the very first factory built.
     */
    private static synchronized CacheDataSource.Factory buildCacheDataSourceFactory(Context context, boolean bandwidthMeter) {
        if (cachedFactory == null) {
            cachedFactory = new CacheDataSource.Factory()
                    .setCache(DownloadUtil.getCache(context))
                    .setUpstreamDataSourceFactory(buildDataSourceFactory(context, bandwidthMeter))
                    .setEventListener(new CacheDataSource.EventListener() {
                        @Override
                        public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
                            Log.d(TAG, "onCachedBytesRead: ");
                        }

                        @Override
                        public void onCacheIgnored(int reason) {
                            Log.d(TAG, "onCacheIgnored: ");
                        }
                    });

        }

        return cachedFactory;
    }

    /**
     * Builds an HLS item that reads through the shared cache factory and records the source in the
     * id cache. It returns the MediaItem with the factory so the caller can play or download the
     * same item through the same cache.
     */
    public static Pair<MediaItem, CacheDataSource.Factory> buildCachedMediaSource(MediaConfig config,  Uri uri) {

        // Only logs which video tracks the current selector handles; it does nothing until
        // newSimpleInstance has set trackSelector.
        calcBitrate();
        ArrayList<StreamKey> list = new ArrayList<>();
        // Limits the item to three stream keys, group 0 with stream indices 0, 1 and 2.
        list.add(new StreamKey(0,0));
        list.add(new StreamKey(0,1));
        list.add(new StreamKey(0,2));
        MediaItem mediaItem = new MediaItem.Builder().setMediaId(config.getId()).
                setUri(uri).setStreamKeys(list).build();

        // The return value is discarded; the call runs only to make sure the static cachedFactory
        // is set before it is read below.
        buildCacheDataSourceFactory(CoreUtilsBase.getLastContextUsingReflection(), false);

        CustomHlsPlaylistParserFactory playlistParserFactory = new CustomHlsPlaylistParserFactory();
        // Playlist parsing here always allows non-sequential segments, unlike buildMediaSource,
        // where this is a parameter.
        playlistParserFactory.allowNonSeq(true);
        // Only the host of the URI is given as the base, so the scheme and path are not part of
        // it.
        playlistParserFactory.setBaseURLs(uri.getHost());

        CustomHlsMediaSource mediaSource =
                new CustomHlsMediaSource.Factory(cachedFactory)
                        .setAllowChunklessPreparation(true)
                        .setLoadErrorHandlingPolicy(new CustomPolicy())
                        .setPlaylistParserFactory(playlistParserFactory)
                        .setChunkDur(1)
                        .createMediaSource(mediaItem);

        addMediaSource(config.getId(), mediaSource);

        return Pair.create(mediaItem, cachedFactory);
    }


    /**
     * Created once and then reused; later calls return the same factory whatever context or flag
     * they pass, until setDataFactory replaces it.
     */
    private static synchronized DataSource.Factory buildDataSourceFactory(Context context, boolean bandwidthMeter) {
        if (dataFactory == null) {
            dataFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, CoreUtilsBase.getAppName(context)),
                    bandwidthMeter ? getDefaultBandwidthMeter(context) : null
            );

        }

        return dataFactory;
    }

    /**
     * Unlike buildDataSourceFactory, this builds a new HTTP factory on every call, with the
     * Referer header read from the player config at that moment. The bandwidthMeter argument is
     * not used.
     */
    private static synchronized DataSource.Factory buildHttpDataSourceFactory(Context context, boolean bandwidthMeter) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", ConfigLoader.get().getPlayerConfig().getReferrerValue());
        Log.d(TAG, "buildHttpDataSourceFactory: " + headers);
        DataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(context, CoreUtilsBase.getAppName(context)))
                    .setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(headers);

        return httpFactory;
    }

    @SuppressLint("RestrictedApi")
    public static Pair<MediaSource, SAException> buildDummyMediaSource(MediaConfig config) {
        Context lastContext = CoreUtilsBase.getLastContextUsingReflection();

        DataSource.Factory dataFactory = getDataFactory(lastContext);
        ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(dataFactory);
        sourceFactory.setLoadErrorHandlingPolicy(new CustomPolicy());
        MediaItem mediaItem = new MediaItem.Builder().
                setMediaId("").setUri(Uri.parse("file://media.example/abcxyzlmn" + "001" + Math.random() + ".mp4")).build();
        MediaSource mediaSource = sourceFactory.createMediaSource(mediaItem);
        return Pair.create(mediaSource, null);
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config) {
        if (context == null) {
            context = CoreUtilsBase.getLastContextUsingReflection();
        }

        Pair<MediaSource, SAException> mediaSource = buildMediaSource(context, config, null, true, true, null);

        if (mediaSource.first != null) {
            addMediaSource(config.getId(), mediaSource.first);
        }

        return mediaSource;
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, boolean allowChunkless) {
        if (context == null) {
            context = CoreUtilsBase.getLastContextUsingReflection();
        }

        Pair<MediaSource, SAException> mediaSource = buildMediaSource(context, config, null, allowChunkless, true, null);

        if (mediaSource.first != null) {
            addMediaSource(config.getId(), mediaSource.first);
        }

        return mediaSource;
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, boolean allowChunkless, boolean allowNonSeq) {
        if (context == null) {
            context = CoreUtilsBase.getLastContextUsingReflection();
        }

        Pair<MediaSource, SAException> mediaSource = buildMediaSource(context, config, null, allowChunkless, allowNonSeq, null);

        if (mediaSource.first != null) {
            addMediaSource(config.getId(), mediaSource.first);
        }

        return mediaSource;
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, String overrideExtension, boolean allowChunkless) {
        if (context == null) {
            context = CoreUtilsBase.getLastContextUsingReflection();
        }

        Pair<MediaSource, SAException> mediaSource = buildMediaSource(context, config, overrideExtension, allowChunkless, true, null);

        if (mediaSource.first != null) {
            addMediaSource(config.getId(), mediaSource.first);
        }

        return mediaSource;
    }

    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, String overrideExtension) {
        if (context == null) {
            context = CoreUtilsBase.getLastContextUsingReflection();
        }

        Pair<MediaSource, SAException> mediaSource = buildMediaSource(context, config, overrideExtension, true, true, null);

        if (mediaSource.first != null) {
            addMediaSource(config.getId(), mediaSource.first);
        }

        return mediaSource;
    }

    @SuppressLint("RestrictedApi")
    @Deprecated
    public static Pair<MediaSource, SAException> buildMediaSource(Context context, MediaConfig config, String overrideExtension, boolean allowChunklessPreparation, boolean allowNonSeq, EventManager eventManager) {
        MediaSource midiaSource = null;
        DataSource.Factory dataFactory = null;

        releaseAdLoader();

        // The checks run in a fixed order, each with its own code: 403 for a missing config, 406
        // for a missing stream unit, 407 for an invalid URL, then 501 carrying the rule returned
        // by canPlay.
        if (config == null) {
            return Pair.create(null, new SAException("Media config not found", 403));
        }

        Stream stream = ConfigLoader.get().getStream(config.getId());

        if (stream == null) {
            return Pair.create(null, null);
        }

        StreamUnit media = stream.getVideo(config);

        if (media == null) {
            return Pair.create(null, new SAException("Media url not found ", 406));
        }

        // The URL is checked before the rule check, so a broken URL is reported as 407 even when
        // the rules would also refuse playback.
        if (!URLUtil.isValidUrl(media.getURL())) {
            return Pair.create(null, new SAException("Invalid URL found", 407));
        }

        ConfigResolver con = ConfigResolver.get();

        int rule = con.canPlay(config, true, SlikePlayer3.getLastMediaStatus());

        // 0 means the rules allow playback
        if (rule != 0) {
            return Pair.create(null, new SAException(K.getRulesName(rule), 501, rule));
        }

        String url = media.getURL();
        boolean encryptionRequired = false;
        boolean isLocal = false;
        String keyStr = "";
        String ivStr = "";
        Uri urlParsed = null;

        if (url.startsWith("content://") || url.startsWith("file://")) {
            isLocal = true;
            //local key decoding
            if (url.indexOf("&key=") != -1) { //&key=key:iv
                String[] keys = url.split("&key=");
                if (keys.length == 2) {
                    keyStr = keys[1];
                    String plainUrl = keys[0];

                    if (keyStr.contains(":")) { //&key=key:iv
                        String[] ivSplit = keyStr.split(":");
                        if (ivSplit.length == 2) {
                            keyStr = ivSplit[0];
                            ivStr = ivSplit[1];
                            urlParsed = Uri.parse(plainUrl);
                        }
                    }
                }
            }
        }

        if (urlParsed == null) {
            urlParsed = Uri.parse(url);
        }

        // An override such as "m3u8" becomes ".m3u8", which is inferred as HLS. Without an
        // override, the last path segment is used, so .../master.mpd gives DASH and .../a.mp4
        // gives TYPE_OTHER.
        String overrideExt = TextUtils.isEmpty(overrideExtension) ? urlParsed.getLastPathSegment() : "." + overrideExtension;
        int type = Util.inferContentType(overrideExt);

        switch (type) {
            case C.TYPE_DASH:
            // Smooth Streaming is routed to the DASH factory as well, so both types are parsed as
            // DASH.
            case C.TYPE_SS: {
                dataFactory = getDataFactory(context);

                DashMediaSource.Factory sourceFactory = new DashMediaSource.Factory(dataFactory);
                sourceFactory.setLoadErrorHandlingPolicy(new CustomPolicy());
                MediaItem mediaItem = new MediaItem.Builder().
                        setMediaId(stream.getId()).setUri(urlParsed).build();
                midiaSource = sourceFactory.createMediaSource(mediaItem);

                break;
            }

            case C.TYPE_HLS: {

                CustomHlsPlaylistParserFactory playlistParserFactory = new CustomHlsPlaylistParserFactory();
                playlistParserFactory.allowNonSeq(allowNonSeq);
                playlistParserFactory.setBaseURLs(urlParsed.getHost());
                // The parser is told the stream is encrypted only when the unit's source type
                // equals 16.
                playlistParserFactory.setIsEncrypted(media.getSourceType() == 16);

                // formatType is recorded in the player config: 1 for the encrypted or plain HLS
                // paths, 2 for a manifestless source built from the stream's JSON, and 3 when that
                // JSON fails to parse.
                int formatType = 2;
                DataSource.Factory httpFactory = null;
                if (stream.isEnc() && stream.getKeyiv().isEmpty() == false) {
                    // keyiv is split on "##" and its first three parts are handed to the
                    // encrypting factory in the order 0, 1, null, 2, together with the event
                    // manager.
                    String[] pckCodes = stream.getKeyiv().split("##");
                    httpFactory = new EncryptedDataSourceFactory(pckCodes[0],
                            pckCodes[1], null, pckCodes[2], eventManager);
                    formatType = 1;
                    encryptionRequired = true;
                } else if (stream.hasHS()) {
                    try {
                        HLSManifestLess manifestLess = new HLSManifestLess(new JSONObject(stream.getHs()), urlParsed);
                        // The manifestless factory wraps the shared default factory, so its reads
                        // go through the bandwidth meter.
                        httpFactory = new ManifestlessSourceFactory(manifestLess, getDataFactory(context));
                        formatType = 2;
                    } catch (JSONException e) {
                        formatType = 3;
                    }
                } else {
                    formatType = 1;
                }

                ConfigLoader.get().getPlayerConfig().setMfLess(formatType);

                if (httpFactory == null) {
                    // Reached for unencrypted streams without a manifestless description and after
                    // a JSON failure; requests then carry the configured Referer header.
                    httpFactory = buildHttpDataSourceFactory(context, true);
                }
                // Stored so that the subtitle sources built at the end load through the same
                // factory as the video.
                dataFactory = httpFactory;

                CustomHlsMediaSource.Factory sourceFactory;
                sourceFactory = new CustomHlsMediaSource.Factory(httpFactory);

                sourceFactory.setAllowChunklessPreparation(allowChunklessPreparation);
                sourceFactory.setLoadErrorHandlingPolicy(new CustomPolicy());
                sourceFactory.setPlaylistParserFactory(playlistParserFactory);
                // Encrypted streams are set to a chunk duration of 1 and all other HLS streams to
                // 3.
                sourceFactory.setChunkDur(encryptionRequired ? 1 : 3);

                MediaItem mediaItem = new MediaItem.Builder().
                        setMediaId(stream.getId()).setUri(urlParsed).build();
                midiaSource = sourceFactory.createMediaSource(mediaItem);

                break;
            }

            case C.TYPE_OTHER: {
                // Progressive files choose their factory by origin: local files without a key use
                // the shared default factory, and local files with a key use the decrypting file
                // factory built from keyStr and ivStr.
                if (isLocal) {
                    if (keyStr.isEmpty()) {
                        dataFactory = buildDataSourceFactory(context, true);
                    } else {
                        dataFactory = new EncryptedFileDataSourceFactory(context, keyStr, ivStr);
                    }

                    ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(dataFactory);
                    sourceFactory.setLoadErrorHandlingPolicy(new CustomPolicy());
                    MediaItem mediaItem = new MediaItem.Builder().
                            setMediaId(stream.getId()).setUri(urlParsed).build();
                    midiaSource = sourceFactory.createMediaSource(mediaItem);
                    // Each TYPE_OTHER branch returns straight away with its subtitles merged, so
                    // the code after the switch runs only for the DASH and HLS cases.
                    return Pair.create(new MergingMediaSource(createSubtitleMidiaSourcesIfExist(midiaSource,
                            stream, dataFactory)), null);
                } else {
                    // Both remote branches build the same kind of progressive source with the
                    // shared factory; the custom-cache branch only rebuilds the Uri from its
                    // string form.
                    if (ConfigLoader.get().getPlayerConfig().useCustomCache) {
                        String url1 = urlParsed.toString();
                        dataFactory = getDataFactory(context);
                        ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(dataFactory);
                        sourceFactory.setLoadErrorHandlingPolicy(new CustomPolicy());
                        MediaItem mediaItem = new MediaItem.Builder().
                                setMediaId(stream.getId()).setUri(Uri.parse(url1)).build();
                        midiaSource = sourceFactory.createMediaSource(mediaItem);
                        return Pair.create(new MergingMediaSource(createSubtitleMidiaSourcesIfExist(midiaSource,
                                stream, dataFactory)), null);
                    } else {
                        dataFactory = getDataFactory(context);
                        ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(dataFactory);
                        sourceFactory.setLoadErrorHandlingPolicy(new CustomPolicy());
                        MediaItem mediaItem = new MediaItem.Builder().
                                setMediaId(stream.getId()).setUri(urlParsed).build();
                        midiaSource = sourceFactory.createMediaSource(mediaItem);
                        return Pair.create(new MergingMediaSource(createSubtitleMidiaSourcesIfExist(midiaSource,
                                stream, dataFactory)), null);
                    }
                }
            }

            default:
                // Any other inferred type, for example RTSP, is reported as error 500.
                return Pair.create(null, new SAException("Unable to create media source", 500));
        }

        // Even with no subtitles the source is wrapped in a MergingMediaSource, holding just the
        // main source.
        return Pair.create(new MergingMediaSource(createSubtitleMidiaSourcesIfExist(midiaSource, stream, dataFactory)), null);
    }

    /**
     * Logging only. The group.getFormat(j) result is discarded and any exception is swallowed, so nothing
     * here affects selection.
     */
    private static void calcBitrate() {
        if (trackSelector==null) return;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        // getRendererIndex gives 0 when no renderer carries video, so the loop may then look at
        // another renderer's groups.
        int renIndex = getRendererIndex(C.TRACK_TYPE_VIDEO);
        try {
            TrackGroupArray trackGrps = mappedTrackInfo.getTrackGroups(renIndex);
            for (int i = 0; i < trackGrps.length; i++) {
                TrackGroup group = trackGrps.get(i);
                for (int j =0; j< group.length; j++) {
                    group.getFormat(j);

                    int renEvt = mappedTrackInfo.getTrackSupport(renIndex, i, j);
                    // Only tracks whose support level equals FORMAT_HANDLED are logged, by group
                    // index and track index.
                    if (renEvt == C.FORMAT_HANDLED) {
                        Log.d(TAG, "calcBitrate: "+i +" " + j);
                    }
                }
            }
        } catch (Exception ignored) {
            // logging only, failures are ignored
        }
    }

    /**
     * Index 0 always holds the main source, followed by each subtitle that yields a source.
     * Subtitles that yield no source are skipped.
     */
    private static MediaSource[] createSubtitleMidiaSourcesIfExist(MediaSource midiaSource, Stream stream, DataSource.Factory dataFactory) {
        MediaSource[] sources;
        if (stream.getSubtitles() != null && stream.getSubtitles().size() > 0) {
            ArrayList<MediaSource> list = new ArrayList<>();
            list.add(midiaSource);

            for (int i = 0; i < stream.getSubtitles().size(); ++i) {
                MediaSource sub = createSubtitleMedia(stream.getSubtitles().get(i), dataFactory);
                if (sub != null) {
                    list.add(sub);
                }
            }
            sources = list.toArray(new MediaSource[0]);
        } else {
            sources = new MediaSource[]{midiaSource};
        }

        return sources;
    }

    /**
     * When a subtitle has both, SubRip is preferred over WebVTT. A subtitle with neither, or a
     * null subtitle, yields null, which the caller skips. Each built track carries the default
     * selection flag.
     */
    private static MediaSource createSubtitleMedia(Subtitle subtitle, DataSource.Factory dataFactory) {
        if (subtitle != null) {
            MediaItem.SubtitleConfiguration subtitles = null;
            if (!TextUtils.isEmpty(subtitle.getSrt())) {
                subtitles = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.getSrt()))
                        .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                        .setLanguage(subtitle.getLanguage())
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build();
            } else if (!TextUtils.isEmpty(subtitle.getVtt())) {
                subtitles = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.getVtt()))
                        .setMimeType(MimeTypes.TEXT_VTT)
                        .setLanguage(subtitle.getLanguage())
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build();
            }

            if (subtitles == null) {
                return null;
            }
            // C.TIME_UNSET is passed as the duration, so the sidecar source does not set a fixed
            // length.
            return new SingleSampleMediaSource.Factory(dataFactory).
                    createMediaSource(subtitles, C.TIME_UNSET);
        }

        return null;
    }

    /**
     * Always asks for the metered factory, but because buildDataSourceFactory is memoized, the
     * flag counts only when nothing has been built yet.
     */
    public static DataSource.Factory getDataFactory(Context context) {
        return ExoPlayerFactory.buildDataSourceFactory(context, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Created once and shared with the player and the metered data factory; cleanup drops it so
     * that the next call builds a new one.
     */
    public static synchronized StreamBandwidthMeter getDefaultBandwidthMeter(Context context) {
        if (singletonBandwidthMeter == null) {

            // Starts from a floor of 450000. A configured initial bitrate replaces it only when
            // larger: 800000 gives 800000, while 300000 leaves 450000. The config's
            // default-bitrate flag overrides both and sets -1.
            Long br = (long) 450000; //any low BR

            if (ConfigLoader.get().getPlayerConfig().isDefaultInitialBitrate()) {
                br = -1L;
            } else if (ConfigLoader.get().getPlayerConfig().getInitialBitrate() > br) {
                br = ConfigLoader.get().getPlayerConfig().getInitialBitrate();
            }

            // The country code is set first and the explicit value second; only br comes from the
            // config.
            singletonBandwidthMeter = new StreamBandwidthMeter.Builder(context)
                    .setInitialBitrateEstimate("IN")
                    .setInitialBitrateEstimate(br)
                    .build();
        }
        return singletonBandwidthMeter;

    }

    /**
     * Empties both lists together so the id and source indices stay aligned; the null checks never
     * fire because both fields start as lists.
     */
    public static synchronized void clearMediaMemCache() {
        if (dictMedia != null) {
            dictMedia.clear();
        }

        if (dictMediaString != null) {
            dictMediaString.clear();
        }
    }

    /**
     * Linear, case-insensitive scan: i follows the position in dictMediaString so the source at
     * the same index in dictMedia is returned. Gives null when nothing matches.
     */
    public static synchronized MediaSource getMediaSource(String id) {
        if (dictMediaString.isEmpty()) {
            return null;
        }

        int i = -1;
        for (String mSrc : dictMediaString) {
            i++;

            if (mSrc.equalsIgnoreCase(id)) {
                return dictMedia.get(i);
            }
        }
        return null;
    }

    /**
     * Only the exact strings "3.0", "2.5", "2.0", "1.5" and "0.5" change the speed; anything else,
     * such as "1.25" or "2", gives 1. A null value throws NullPointerException, because Java
     * switches on strings call hashCode.
     */
    public static float getPlaybackSpeed(String value) {
        float speed;
        switch (value) {
            case "3.0":
                speed = 3;
                break;

            case "2.5":
                speed = 2.5f;
                break;

            case "2.0":
                speed = 2;
                break;

            case "1.5":
                speed = 1.5f;
                break;

            case "0.5":
                speed = 0.5f;
                break;

            default:
                speed = 1;
        }

        return speed;
    }

    private static ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Returns the first renderer that has tracks of the given type. It falls back to 0 when there
     * is no mapped info or no match, which looks the same as a real match at index 0.
     * trackSelector must already be set.
     */
    private static int getRendererIndex(int type) {
        if (trackSelector.getCurrentMappedTrackInfo() == null) {
            return 0;
        }
        int rendererCount = trackSelector.getCurrentMappedTrackInfo().getRendererCount();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; i < rendererCount; i++) {
            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                int rendererType = mappedTrackInfo.getRendererType(i);
                if (rendererType == type) {
                    return i;
                }
            }
        }

        return 0;
    }

    public static SlikeDMView newDMInstance(Context context, FrameLayout contentView) {
        return new SlikeDMView(context, contentView);
    }

    public static ExoPlayerView newExoInstance(Context context, ViewGroup parent, FrameLayout contentView, FragmentManager fragmentManager, IMediaStatus statusCallback) {
        return new ExoPlayerView(context, parent, contentView, fragmentManager, statusCallback);
    }

    public static SlikeFBView newFBInstance(Context context, FrameLayout contentView) {
        return new SlikeFBView(context, contentView);
    }

    public static GifyPlayerFragment newGifyInstance(Context context, FrameLayout contentView) {
        return new GifyPlayerFragment(context, contentView);
    }

    public static MemePlayerFragment newMemeInstance(Context context, FrameLayout contentView) {
        return new MemePlayerFragment(context, contentView);
    }

    /**
     * Replaces the static trackSelector and player on every call; cleanup releases only the player
     * held at that moment. The returned BitrateHelper shares this selector and adaptive factory,
     * so the track limits it sets apply to this player.
     */
    public static Pair<ExoPlayer, BitrateHelper> newSimpleInstance(Context context, Looper thread) {

        CoreUtilsBase.is2g(context);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setAllowedVideoJoiningTimeMs(5000L)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(CoreUtilsBase.getLastContextUsingReflection(), adaptiveTrackSelectionFactory);

        PriorityTaskManager priorityTaskManager = new PriorityTaskManager();
        priorityTaskManager.add(C.PRIORITY_PLAYBACK);

        // Buffering is governed by time rather than size, and the byte target of 8000 is low, so
        // the time thresholds decide in practice.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true,
                C.DEFAULT_BUFFER_SEGMENT_SIZE)).setPrioritizeTimeOverSizeThresholds(true).setTargetBufferBytes(8000).build();

        DefaultTrackSelector.Parameters.Builder parameters = trackSelector.getParameters().buildUpon();

        ConfigResolver.get();
        parameters.setAllowAudioMixedChannelCountAdaptiveness(true);
        // Tracks are limited to the device's physical display size, and the boolean lets that size
        // follow the screen orientation.
        parameters.setViewportSizeToPhysicalDisplaySize(context, true);
        parameters.setAllowAudioMixedMimeTypeAdaptiveness(true);
        parameters.setAllowAudioMixedDecoderSupportAdaptiveness(true);
        parameters.setAllowAudioMixedSampleRateAdaptiveness(true);
        // English is preferred when choosing a text track, so English subtitles win over other
        // languages when both are present.
        parameters.setPreferredTextLanguage("en");
        trackSelector.setParameters(parameters.build());

        releaseAdLoader();

        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory);
        // Using the shared meter lets data-source transfers feed the estimate that the adaptive
        // selection reads.
        builder.setBandwidthMeter(ExoPlayerFactory.getDefaultBandwidthMeter(context)); //shared object
        builder.setTrackSelector(trackSelector);
        builder.setLoadControl(loadControl);
        // The player is bound to the main looper, so calls on it have to come from the main
        // thread.
        builder.setLooper(Looper.getMainLooper());
        // With lazy preparation, media sources are prepared only when playback needs them rather
        // than when they are added.
        builder.setUseLazyPreparation(true);
        builder.setAnalyticsCollector(new DefaultAnalyticsCollector(Clock.DEFAULT));

        ExoPlayerFactory.player = builder.build();
        if (ConfigLoader.get().getPlayerConfig().isMute) {
            // Muting sets the volume to 0 before playback starts and leaves the player itself
            // unchanged.
            ExoPlayerFactory.player.getAudioComponent().setVolume(0);
        }

        ExoPlayerFactory.player.setPriorityTaskManager(priorityTaskManager);
        ExoPlayerFactory.player.setHandleAudioBecomingNoisy(true);
        ExoPlayerFactory.player.setShuffleModeEnabled(ConfigLoader.get().getPlayerConfig().shuffleMode);

        // The speed comes from the configured speed string through getPlaybackSpeed; the pitch is
        // kept at 1.
        PlaybackParameters p = new PlaybackParameters(getPlaybackSpeed(ConfigLoader.get().getPlayerConfig().getSpeedModes()), 1f);
        ExoPlayerFactory.player.setPlaybackParameters(p);

        boolean repeatmode = ConfigLoader.get().getPlayerConfig().autoRepeatList;
        boolean repeatmodeSingle = ConfigLoader.get().getPlayerConfig().autoRepeat;

        // Repeating a single item takes precedence, so when both flags are set the mode is
        // REPEAT_MODE_ONE.
        if (repeatmodeSingle) {
            ExoPlayerFactory.player.setRepeatMode(Player.REPEAT_MODE_ONE);
        } else if (repeatmode) {
            ExoPlayerFactory.player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } else {
            ExoPlayerFactory.player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }

        return Pair.create(ExoPlayerFactory.player, new BitrateHelper(ExoPlayerFactory.trackSelector, adaptiveTrackSelectionFactory));
    }

    public static WebPlayer newWebInstance() {
        return new WebPlayer();
    }

    public static YTPlayerView newYTInstance(Context context, FrameLayout contentView, androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        return new YTPlayerView(context, contentView, lifecycleOwner);
    }

    public static void releaseAdLoader() {
    }

    public static void stopAdLoader() {
    }

    /**
     * Runs only when a player exists. The data and cache factories survive, so later sources keep
     * using the factories built before.
     */
    public static void cleanup() {
        if (player!=null) {
            player.release();
            ExoPlayerFactory.player = null;
            ExoPlayerFactory.singletonBandwidthMeter = null;
        }
    }

    /**
     * Replaces the memoized factory that getDataFactory and buildDataSourceFactory hand out, and
     * also the one the cache factory wraps if that has not been built yet.
     */
    public static void setDataFactory(DataSource.Factory cacheDataFactory) {
        ExoPlayerFactory.dataFactory = cacheDataFactory;
    }

    /**
     * Fluent wrapper over the six-argument buildMediaSource; like that method, build does not add
     * its result to the id cache. Chunkless preparation and non-sequential parsing both default to
     * true, and the event manager can only be set through its setter.
     */
    public static final class SourceBuilder {
        /**
         * Resolved when the builder is created, not in build; setContext replaces it.
         */
        private Context context = CoreUtilsBase.getLastContextUsingReflection();
        private MediaConfig config;
        private String overrideExtension;
        private boolean allowChunklessPreparation;
        private boolean allowNonSeq;
        private EventManager eventManager;

        public SourceBuilder(MediaConfig config) {
            this(config, null, true, true);
        }

        public SourceBuilder(MediaConfig config, String overrideExtension) {
            this(config, overrideExtension, true, true);
        }

        public SourceBuilder(MediaConfig config, boolean allowChunklessPreparation) {
            this(config, null, allowChunklessPreparation, true);
        }

        public SourceBuilder(MediaConfig config, boolean allowChunklessPreparation, boolean allowNonSeq) {
            this(config, null, allowChunklessPreparation, allowNonSeq);
        }

        public SourceBuilder(MediaConfig config, String overrideExtension, boolean allowChunklessPreparation) {
            this(config, overrideExtension, allowChunklessPreparation, true);
        }

        public SourceBuilder(MediaConfig config, String overrideExtension, boolean allowChunklessPreparation, boolean allowNonSeq) {
            this.config = config;
            this.overrideExtension = overrideExtension;
            this.allowChunklessPreparation = allowChunklessPreparation;
            this.allowNonSeq = allowNonSeq;
        }

        /**
         * Each call builds a new source from the fields as they stand at that moment.
         */
        public Pair<MediaSource, SAException> build() {
            return buildMediaSource(context, config, overrideExtension, allowChunklessPreparation, allowNonSeq, eventManager);
        }

        public SourceBuilder setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            this.allowChunklessPreparation = allowChunklessPreparation;
            return this;
        }

        public SourceBuilder setAllowNonSeq(boolean allowNonSeq) {
            this.allowNonSeq = allowNonSeq;
            return this;
        }

        public SourceBuilder setConfig(MediaConfig config) {
            this.config = config;
            return this;
        }

        public SourceBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public SourceBuilder setEventManager(EventManager eventManager) {
            this.eventManager = eventManager;
            return this;
        }

        public SourceBuilder setOverrideExtension(String overrideExtension) {
            this.overrideExtension = overrideExtension;
            return this;
        }
    }
}
