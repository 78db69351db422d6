/*
 * Plays a queue of media configurations on one ExoPlayer and arranges the ad breaks around them.
 * Each queued config gets a MediaSource from ExoPlayerFactory; the sources sit in a
 * ConcatenatingMediaSource that stays in step with the streams list. playMedia leads to
 * initPlayMedia. That either starts a DaiWrapper or calls init, which queues the media, creates
 * the player through initPlayer and then calls preparePlayer. Analytics callbacks drive error
 * recovery through handleErrors, live-edge catch-up and surface clearing, and EventManager status
 * events arriving in onStatus schedule deferred and mid-roll ads through ImaAdHost. Most player
 * calls are posted to mainHandler, so the constructor's initExoSystem must have run first.
 */
package in.slike.player.v3.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.WindowManager;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3.ads.DaiWrapper;
import in.slike.player.v3.ads.ImaAdHost;
import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3.network.ExoPlayerFactory;
import in.slike.player.v3.renderers.EGLUtils;
import in.slike.player.v3.tracksetting.AudioTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.DefaultTrackNameProvider;
import in.slike.player.v3.tracksetting.PlaybackQualityAdapter;
import in.slike.player.v3.tracksetting.PlaybackSpeedAdapter;
import in.slike.player.v3.tracksetting.TextTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.TracksInfoProvider;
import in.slike.player.v3.tracksetting.UpdateSettingsListener;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Chapters;
import in.slike.player.v3core.Config;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.K;
import in.slike.player.v3core.KMMCommunication;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamUnit;
import in.slike.player.v3core.commoncore.UAR;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.model.RecommendVidData;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;

/**
 * Implements both the player contract (SLPlayer) and IMediaStatus. initExoSystem registers this
 * instance as a listener on its own EventManager, so the status and ad events it emits come back
 * to it through onStatus and onAdStatus.
 */
public final class CorePlayer implements SLPlayer, IMediaStatus {
    private static final String USER_AGENT;
    private static CookieManager defaultCookieManager;

    static {
        // One cookie store is shared by the whole process. initExoSystem installs it as the
        // default CookieHandler, so HTTP loads keep their cookies. ACCEPT_ORIGINAL_SERVER accepts
        // cookies only from the host that set them.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // This user agent is read only by the data source factory that setStreamUrl builds.
        USER_AGENT = "ImaSamplePlayer (Linux;Android " + Build.VERSION.RELEASE
                + ") " + "ImaSample/1.0";

    }

    private final String TAG = "core-player";
    DaiWrapper daiWrapper;
    Stream stream;
    private ImaAdHost imaAdHost;
    /**
     * Maps a stream id to a start position in milliseconds. preparePlayer reads it only when
     * exactly one stream is queued, and a missing or zero entry means no seek.
     */
    private HashMap<String, Integer> dictTimeCodes = new HashMap<>();
    /**
     * When true, preparePlayer wraps the whole queue in a ClippingMediaSource. clipStart and
     * clipEnd are in milliseconds and are multiplied by 1000 into microseconds, so a clipStart of
     * 5000 becomes 5,000,000.
     */
    private boolean isClippedVideo = false;
    private int playerWindow = 0;
    private long clipStart = 0L;
    private long clipEnd = 0L;
    private AdObject adObj;
    private CorePlayer.DAIVideoPlayerCallback daiVideoPlayerCallback;
    private RenderingObjects renderingObjects = null;
    private MediaConfig mediaConfig;
    private MediaConfig[] mediaConfigs;
    private Pair<Integer, Long> position;
    private IMediaStatus mediaStatus;
    /**
     * streams and mediaSource are kept index-aligned: entry i of streams describes child i of
     * mediaSource. addToQueue, addAtIndex and removeFromQueueAt update both lists together. Only
     * configs whose source could be built are added, so the two lists never differ in length
     * through those paths.
     */
    private CopyOnWriteArrayList<MediaConfig> streams = new CopyOnWriteArrayList();
    private ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource();
    private boolean haveImaAd;

    private MediaSource baseMediaSource = null;
    private HandlerThread handlerThread = null;
    private AudioManager audioManager = null;
    private SettingsContentObserver settingsContentObserver = null;
    private SampleVideoPlayerCallback playerCallback;
    private MediaCallbacks mediaCallbacks;
    private EventManager eventManager = null;
    private AnalyticsListener eventCollector = null;
    private boolean allowChunklessPreparation = true;
    private MediaSessionHandler sessionHandler = null;
    /**
     * Set by addAll when more than one config is given. onPlayerError tries the skip-to-next
     * handling in handleErrorMediaSource only when this is true.
     */
    boolean willMultipleSources = false;
    private boolean isReplay = false;
    private boolean clickRequired = false;
    private String tsUrl = "";
    /**
     * Offset of the deferred ad, copied from the first matching AdObject in onStatus. It is zeroed
     * once that ad has been requested.
     */
    private long deferredTimeMS = 0;
    /**
     * One flag per mid-roll cue of the current stream. true means the cue has already been
     * requested, and ad status 39 sets the flag back to false.
     */
    private boolean[] midRoll;
    /**
     * Becomes false after a config lookup finds no deferred ad, so later progress events stop
     * searching for one.
     */
    private boolean isDeferredAvailable = true;
    private BitrateHelper bitrateHelper;
    private ExoPlayer player = null;
    private Timeline.Window window = new Timeline.Window();
    /**
     * True from the moment playAd accepts a request until the ad's onResult. While it is set,
     * preparePlayer keeps content paused and playPlayer and pausePlayer act on the ad instead of
     * the content.
     */
    private boolean isAdWaiting = false;
    /**
     * The config of the pending ad. playAd() uses it to start the ad later, for example after
     * playPlayer when autoPlay was false at request time.
     */
    private MediaConfig configForAd = null;
    /**
     * Set by stop() and cleared by playMedia. While true, ad results, new ad requests and media
     * completion are ignored.
     */
    private boolean isPlayerStopping = false;
    /**
     * The item index and position (ms) to resume at after a player error or a queue replacement.
     * preparePlayer seeks to it and then clears it.
     */
    Pair<Integer, Long> restoreMedia = null;
    private ConfigResolver configResolver;
    private TracksInfoProvider trackInfoProvider;
    private DefaultTrackNameProvider trackNameProvider;
    private Handler mainHandler;
    private Handler backHandler;
    /**
     * handleErrors attempts recovery only while this is true. Each recovery path clears it, so a
     * second error in the same session is reported instead of retried. init sets it before the
     * first prepare.
     */
    private boolean isFirstTime;
    /**
     * Whether content may start on its own. Every resume path calls setPlayWhenReady(autoPlay), so
     * pausePlayer clearing it keeps content paused until playPlayer sets it back to true.
     */
    private boolean autoPlay = true;
    /**
     * Cleared when init begins and set once the player-creation callback has run.
     */
    private AtomicBoolean isStarted = new AtomicBoolean();
    private WebViewCorePlayer webViewCorePlayer = new WebViewCorePlayer();
    private boolean adError = false;
    /**
     * Receives timed metadata from the source built by setStreamUrl; registerID3Events attaches
     * it. It forwards ID3 TXXX user-text frames, and the payloads of emsg event messages, to
     * playerCallback as strings.
     */
    private Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onMetadata(com.google.android.exoplayer2.metadata.Metadata metadata) {
            for (int i = 0; i < metadata.length(); i++) {
                com.google.android.exoplayer2.metadata.Metadata.Entry entry = metadata.get(i);
                if (entry instanceof TextInformationFrame) {
                    TextInformationFrame textFrame = (TextInformationFrame) entry;
                    if ("TXXX".equals(textFrame.id)) {
                        if (playerCallback != null) {
                            playerCallback.onUserTextReceived(textFrame.value);
                        }
                    }
                } else if (entry instanceof com.google.android.exoplayer2.metadata.emsg.EventMessage) {
                    com.google.android.exoplayer2.metadata.emsg.EventMessage privFrame = (com.google.android.exoplayer2.metadata.emsg.EventMessage) entry;
                    // The message bytes are decoded with the platform default charset.
                    String text = new String(privFrame.messageData);
                    if (playerCallback != null) {
                        playerCallback.onUserTextReceived(text);
                    }
                }
            }
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        }
    };
    /**
     * Starts at 4 and is overwritten in setStreamUrl with the content type that
     * Util.inferContentType reports for the URL.
     */
    private int currentlyPlayingStreamType = 4;
    /**
     * Once setStreamUrl has built and prepared its source, later calls to it only resume playback.
     */
    private boolean streamRequested = false;
    /**
     * Holds a recommendation list that arrived before any media was current. The next onStatus
     * event delivers it.
     */
    private ArrayList<RecommendVidData> pendingRecommendData = null;

    /**
     * A null context is replaced by one found through CoreUtilsBase. All the handler, audio and
     * listener setup happens here, so public methods that post to the handler can be called from
     * then on.
     */
    public CorePlayer(Context context) {
        initExoSystem(context == null ? CoreUtilsBase.getLastContextUsingReflection() : context);
    }

    /**
     * Attaches or detaches the EventManager's player listeners together with eventCollector. It
     * needs a non-null player: initPlayer calls it with true right after creating the player, and
     * stopPlayer calls it with false.
     */
    private void addRemoveListeners(boolean isAdd) {
        eventManager.addRemoveListeners(player, isAdd);
        if (isAdd) {
            player.addAnalyticsListener(eventCollector);
        } else {
            player.removeAnalyticsListener(eventCollector);
        }
    }

    /**
     * Builds the single analytics listener once. addRemoveListeners adds and removes this same
     * instance, which is why it is created lazily and never replaced.
     */
    private void createEventCollector() {
        if (eventCollector == null) {
            eventCollector = new AnalyticsListener() {

                @Override
                public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason) {
                    // Keeps a live stream near its edge. For example, duration 60000 and position
                    // 45000 give a gap of 15000, which is more than 12000, so seekToEdge runs. A
                    // gap of 10000 leaves playback alone.
                    if (configResolver.seekToEdge() && isPlaying() && player
                            .isCurrentMediaItemLive() && player.getDuration() > 0 && player
                            .getDuration() - player
                            .getCurrentPosition() > 12000) {
                        seekToEdge();
                    }
                    // Checked on every timeline change, so a presentation display connected during
                    // playback pauses encrypted content.
                    if (ConfigLoader.get().getPlayerConfig().encrypted)
                        secureContent();
                }

                @Override
                public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int reason) {
                    // After a seek or an item change, the last frame is wiped from whichever
                    // output is attached, so a stale picture is not shown. A TextureView is
                    // wrapped in a temporary Surface, which is released in finally so each call
                    // frees its wrapper.
                    if (renderingObjects == null) return;
                    if (renderingObjects.surfaceObject == null) return;
                    if (renderingObjects.surfaceObject instanceof Surface) {
                        EGLUtils.clearSurface((Surface) renderingObjects.surfaceObject);
                    } else if (renderingObjects.surfaceObject instanceof SurfaceView) {
                        EGLUtils.clearSurface(((SurfaceView) renderingObjects.surfaceObject).getHolder().getSurface());
                    } else if (renderingObjects.surfaceObject instanceof TextureView) {
                        try {
                            SurfaceTexture surfaceTexture = ((TextureView) renderingObjects.surfaceObject).getSurfaceTexture();
                            if (surfaceTexture != null) {
                                Surface surface = new Surface(surfaceTexture);
                                try {
                                    EGLUtils.clearSurface(surface);
                                } finally {
                                    surface.release();
                                }
                            }
                        } catch (Exception e) {
                            // NA
                        }
                    }
                }

                @Override
                public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
                    // A new video format may change the frame size, so the aspect-ratio layout is
                    // recomputed here.
                    updateSurfaceDimen();
                }

                @Override
                public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
                }

                @Override
                public void onPlayerError(AnalyticsListener.EventTime eventTime, PlaybackException error) {
                    // Error order: tear down any running IMA ad; for a multi-item queue, try the
                    // skip handling first; record the current index and position in restoreMedia
                    // so any re-prepare resumes there; then ask handleErrors. true means not
                    // recovered, so the error is reported along with tsUrl. Otherwise, for a live
                    // stream, the event status is fetched, and statuses -1, 0 and 2 pause
                    // playback.
                    if (imaAdHost != null) imaAdHost.destroyAdIfRunning();
                    if (willMultipleSources && error.getMessage() != null && handleErrorMediaSource(error.getMessage()))
                        return;
                    restoreMedia = Pair.create(player.getCurrentMediaItemIndex(), player.getCurrentPosition());
                    if (handleErrors(error) && eventManager != null)
                        eventManager.sendNonHandledError(getCurrent(), error, tsUrl);
                    else if (ConfigLoader.get().getStream(getCurrentPlaying().getId()).getIsLive() == 1 && eventManager != null)
                        eventManager.getStreamStatus(getCurrentPlaying().getId(), new IGenericListener() {
                            @Override
                            public void onLoaded(Object obj, SAException error) {
                                if (obj != null && obj instanceof LiveStatusMDO) {
                                    LiveStatusMDO liveStatusMDO = (LiveStatusMDO) obj;
                                    if (liveStatusMDO.getEvtstatus() == -1) {
                                        pause();
                                    }
                                    if (liveStatusMDO.getEvtstatus() == 0) {
                                        pause();
                                    }
                                    if (liveStatusMDO.getEvtstatus() == 2) {
                                        pause();
                                    }
                                }
                            }
                        });
                }

                @Override
                public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                    // Remembers the URI of the last failed load so the next unhandled-error report
                    // can include it.
                    tsUrl = loadEventInfo.uri.toString();
                }
            };
        }
    }

    /**
     * The exit events are sent and mediaStatus is dropped at once. The rest of the teardown is
     * posted to mainHandler, so the player stays usable until that runnable runs. It releases the
     * ad loader, stops and releases the player, unregisters the settings observer, empties the
     * sources and detaches the EventManager listeners. If no handler exists, nothing is released.
     */
    private void destroyCorePlayer() {
        if (eventManager != null) eventManager.sendUserExit();
        if (eventManager != null) eventManager.invokeEventFromOutside(17);
        mediaStatus = null;
        if (getHandler() == null) return;
        getHandler().post(() -> {
            ExoPlayerFactory.releaseAdLoader();
            renderingObjects = null;
            stopPlayer();
            if (daiWrapper != null) daiWrapper.clearResources();
            if (player != null) {
                player.removeListener(playerListener);
                player.clearVideoSurface();
                player.release();
            }
            player = null;
            audioManager = null;
            if (imaAdHost != null) imaAdHost.clearResources();
            if (settingsContentObserver != null) {
                CoreUtilsBase.getLastContextUsingReflection().getContentResolver().unregisterContentObserver(settingsContentObserver);
                settingsContentObserver.clear();
                settingsContentObserver = null;
            }
            bitrateHelper = null;
            mediaSource.clear();
            startStopThread(false);
            if (eventManager != null) eventManager.clearListeners();
            ExoPlayerFactory.cleanup();
        });
        if (mainHandler != null)
            mainHandler.removeCallbacks(null);
    }

    /**
     * Linear search of streams for the first config whose id matches case-insensitively. Returns
     * null for a null id or when there is no match.
     */
    private MediaConfig findStream(String id) {
        if (id == null) return null;
        int size = streams.size();
        MediaConfig stream;
        for (int i = 0; i < size; i++) {
            stream = streams.get(i);
            if (stream.getId().equalsIgnoreCase(id)) {
                return stream;
            }
        }
        return null;
    }

    /**
     * Same search as findStream, returning the position in streams, or -1 for a null id or no
     * match.
     */
    private int findStreamIndex(String id) {
        if (id == null) return -1;
        int size = streams.size();
        MediaConfig stream;
        for (int i = 0; i < size; i++) {
            stream = streams.get(i);
            if (stream.getId().equalsIgnoreCase(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the source of the currently playing item with a freshly built one. It goes straight
     * to SourceBuilder rather than the cached lookup in getMediaSource. With one item, the whole
     * concatenation is emptied and refilled. Otherwise the child at the current index is removed
     * and re-added at that same index, so queue order is kept. If the build yields no source,
     * nothing changes.
     */
    private void forceResetVod(int size) {
        int currentPlaying = player.getCurrentMediaItemIndex();
        Pair source = new ExoPlayerFactory.SourceBuilder(getMediaConfigAt(currentPlaying), allowChunklessPreparation).setEventManager(eventManager).build();
        if (source.first != null) {
            if (size == 1) {
                ExoPlayerFactory.releaseAdLoader();
                mediaSource.clear();
                mediaSource.addMediaSource((MediaSource) source.first);
            } else {
                mediaSource.removeMediaSource(currentPlaying);
                mediaSource.addMediaSource(currentPlaying, (MediaSource) source.first);
            }
        }
    }

    private MediaSource getAdSource(Context context, MediaConfig mediaConfig, MediaSource mediaSource) {
        // The content source is used as it is; ads are played separately.
        return mediaSource;
    }

    private String getCurrentID() {
        MediaConfig m = getCurrentPlaying();
        return m == null ? "" : m.getId();
    }

    /**
     * Returns mainHandler, which is null until startStopThread(true) has run.
     */
    private Handler getHandler() {
        return mainHandler;
    }

    /**
     * Returns a source cached by ExoPlayerFactory for this id, or builds one. A build error is
     * reported through eventManager. Both failure cases return null, and addToQueue and addAtIndex
     * rely on that to skip the config, keeping streams and mediaSource aligned.
     */
    private MediaSource getMediaSource(MediaConfig finalStream) {
        MediaSource source = ExoPlayerFactory.getMediaSource(finalStream.getId());
        if (source == null) {
            Pair data = new ExoPlayerFactory.SourceBuilder(finalStream, allowChunklessPreparation).setEventManager(eventManager).build();
            if (data.first != null) {
                source = (MediaSource) data.first;
            } else if (data.second != null) {
                eventManager.invokeErrorFromOutside(finalStream, (SAException) data.second);
                return null;
            } else {
                return null;
            }
        }
        return source;
    }

    /**
     * Finds the first renderer that has tracks and whose type equals trackType (the callers pass
     * 2, ExoPlayer's video track type). It returns 0 when no mapped track info exists yet or
     * nothing matches, so renderer 0 is the fallback.
     */
    private int getRendererIndex(int trackType) {

        if (bitrateHelper.getSelector().getCurrentMappedTrackInfo() == null)
            return 0;

        int length = bitrateHelper.getSelector().getCurrentMappedTrackInfo().getRendererCount();
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackGroupArray = bitrateHelper.getSelector().getCurrentMappedTrackInfo();


        for (int i = 0; i < length; i++) {
            if (trackGroupArray.getTrackGroups(i).length == 0)
                continue;

            if (trackGroupArray.getRendererType(i) == trackType) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Handles load errors whose message carries a specific marker text. It reports a 404 "Unable
     * to play" for the current item. If a next item exists, after 100 ms the queue is prepared
     * again and the seek goes to the following index at 0: a failure at index 2 moves to index 3.
     * Otherwise playback pauses. Returning true tells onPlayerError the error is dealt with.
     */
    boolean handleErrorMediaSource(String message) {
        if (message != null && message.contains("abcxyzlmn001")) {
            if (eventManager != null)
                eventManager.invokeErrorFromOutside(getCurrentPlaying(), new SAException("Unable to play", 404));
            if (hasNext()) {
                getHandler().postDelayed(() -> {
                    int index = player.getCurrentMediaItemIndex();
                    player.prepare(mediaSource);
                    seekTo(index + 1, 0);
                }, 100);
            } else {
                pause();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the error should be reported and false when a retry was started instead.
     * Recovery runs only while isFirstTime is true; every retry path clears it, so the next error
     * returns true at the top. A null error triggers a plain re-prepare with the current item's
     * source rebuilt.
     */
    boolean handleErrors(PlaybackException error) {
        if (!isFirstTime) {
            return true;
        }
        if (error == null) {
            isFirstTime = false;
            preparePlayer(true, true, null);
            return false;
        }

        // A live stream is re-prepared right away, but the method carries on, so an error-code
        // branch below may prepare it a second time.
        if (ConfigLoader.get().getStream(getCurrentPlaying().getId()).getIsLive() == 1) {
            isFirstTime = false;
            preparePlayer(true, false, null);
        }

        boolean netWorkAvailable = CoreUtilsBase.isNetworkAvailable();
        int fallbackType = ConfigLoader.get().getPlayerConfig().getErrorHandlingModes();

        // Offline under error-handling modes 1 or 2, the player is re-prepared without reporting,
        // so playback can resume when the connection returns.
        if (!netWorkAvailable && (fallbackType == 1 || fallbackType == 2)) {
            isFirstTime = false;
            preparePlayer(true, false, null);
            return false;
        }

        boolean showError = true;
        boolean switchMediaMS = false;

        // Codes follow ExoPlayer's PlaybackException. 1002 (behind the live window) jumps to the
        // default position and rebuilds the source. The listed 2000-range input/output codes get a
        // plain re-prepare. The 3001–3004 parsing codes get one retry with chunkless preparation
        // switched off. Any other code falls to switchMediaFromMFL, whose result becomes the
        // return value.
        switch (error.errorCode) {
            case 1002:
                isFirstTime = false;
                player.seekToDefaultPosition();
                showError = false;
                preparePlayer(true, true, null);
                break;
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2007:
            case 2008:
                isFirstTime = false;
                preparePlayer(true, false, null);
                showError = false;
                break;
            case 3001:
            case 3002:
            case 3003:
            case 3004:
                // Retry once without chunkless preparation, otherwise report the error.
                if (allowChunklessPreparation) {
                    allowChunklessPreparation = false;
                    isFirstTime = false;
                    preparePlayer(true, true, null);
                    showError = false;
                }
                break;
            default:
                switchMediaMS = true;
                break;
        }

        // switchMediaMS is only set in the default branch, where showError is still true, so
        // unknown codes always reach switchMediaFromMFL.
        if (showError && switchMediaMS) {
            return switchMediaFromMFL();
        }
        return showError;
    }

    /**
     * addAll returns false when the same single stream is already queued. In that case no prepare
     * happens and any running IMA ad is torn down instead. A caller-supplied position becomes
     * restoreMedia only if no earlier restore point is pending. Everything else is posted, so the
     * ad request and player creation run on the main thread.
     */
    private void init(MediaConfig[] mediaConfig, RenderingObjects renderingObjects, Pair<Integer, Long> position) {
        boolean isRequiredToPrepareIMASource = addAll(mediaConfig);
        if (position != null && restoreMedia == null) {
            restoreMedia = position;
        }
        this.renderingObjects = renderingObjects;
        isStarted.compareAndSet(true, false);
        getHandler().post(() -> {
            // The pre-roll is requested through ImaAdHost only with an ad container and external
            // ads. On success, if the ad is allowed, status 1322 is sent now. On error, adError is
            // set so onStatus sends 1322 at event 42. Either way content resumes afterwards unless
            // it is already playing.
            if (renderingObjects != null && renderingObjects.adContainer != null && !ConfigLoader.get().getPlayerConfig().useInternalAds) {
                playAd(mediaConfig[position.first], renderingObjects, 0, mediaStatus, (obj, error) -> {
                    if (error == null && !ConfigLoader.get().getPolicyEnforceConfig().isSkipAd() && isAdEligible()) {
                        KMMCommunication.sendMediaStatus(1322);
                    } else if (isAdEligible()) {
                        adError = true;
                    }
                    if (player == null) return;
                    getHandler().post(() -> {
                        if (player != null) {
                            if (!player.isPlaying())
                                player.setPlayWhenReady(autoPlay);
                        }
                    });
                }, -1);
            }
            // Prepares only when the player exists (200) and the queue actually changed.
            // isFirstTime is set just before, so the first error of this media gets one recovery
            // attempt.
            initPlayer(CoreUtilsBase.getLastContextUsingReflection(), result -> {
                if (result == 200 && isRequiredToPrepareIMASource) {
                    isFirstTime = true;
                    preparePlayer(false, false, position);
                } else {
                    if (imaAdHost != null) imaAdHost.destroyAdIfRunning();
                }
                isStarted.set(true);
            });
        });
    }

    /**
     * Sets FLAG_SECURE for encrypted content, and takes the AudioManager plus an observer of
     * system settings so volume changes are noticed. The observer is registered only the first
     * time, while audioManager is still null. It also creates the main handler, installs the
     * cookie store, builds the analytics listener and the EventManager, and registers this
     * instance on the EventManager.
     */
    private void initExoSystem(Context context) {
        if (ConfigLoader.get().getPlayerConfig().encrypted) {
            Activity activity = CoreUtilsBase.scanForActivity(context);
            if (activity != null)
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        configResolver = ConfigResolver.get();
        sessionHandler = new MediaSessionHandler();
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            updateVolume();
            settingsContentObserver = new SettingsContentObserver(context, new Handler());
            context.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);
        }
        startStopThread(true);
        // Set CookieManager
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        createEventCollector();
        if (eventManager == null)
            eventManager = new EventManager(this);
        eventManager.addListener(this);
    }

    /**
     * Stores the request for later use by setStreamUrl and playSimulive. If the previous media had
     * played past 0 and its last state was not -10, 14, 12 or 16, a user-exit event closes it
     * first, unless current media is retained. With an ad container and a DAI id, a DaiWrapper
     * requests the stream and init is not called here; setStreamUrl is the method that later calls
     * init with these stored values.
     */
    private void initPlayMedia(MediaConfig[] mediaConfigs, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus mediaStatus) {
        addListener(mediaStatus);
        this.mediaConfigs = mediaConfigs;
        this.renderingObjects = renderingObjects;
        this.position = position;
        this.mediaStatus = mediaStatus;
        Status status = this.eventManager != null ? this.eventManager.getLastStatus() : null;
        if (player != null && player.getCurrentPosition() > 0 && status != null && status.currentState != -10 && status.currentState != 14 && status.currentState != 12 && status.currentState != 16 && !ConfigLoader.get().getPlayerConfig().retainCurrentMedia) {
            if (this.eventManager != null) this.eventManager.sendUserExit();
        }
        this.eventManager.resetEventManager();
        stream = ConfigLoader.get().getStream(mediaConfigs[position.first].getId());
        if (renderingObjects != null && renderingObjects.adContainer != null && stream != null && !TextUtils.isEmpty(stream.getDaiId())) {
            StreamUnit unit = stream.getVideo(mediaConfigs[position.first]);
            daiWrapper = new DaiWrapper(CoreUtilsBase.getLastContextUsingReflection(), this, renderingObjects.adContainer, stream.getDaiId());
            daiWrapper.requestAndPlayAds();
            if (!TextUtils.isEmpty(unit.fallbackUrlDai))
                daiWrapper.setFallbackUrl(unit.fallbackUrlDai);
            daiWrapper.addListener(attachIAdStatus(mediaConfigs[position.first], -1, null));
        } else
            init(mediaConfigs, renderingObjects, position);
    }

    /**
     * An ad may play only when the player config does not skip ads, the user is not prime, the API
     * key allows ads and the current config is not a third-party id.
     */
    private boolean isAdEligible() {
        return !ConfigLoader.get().getPlayerConfig().isSkipAd() && !ConfigLoader.get().getUserConfig().isPrime() && ConfigLoader.get().getConfig().isAdFromApiKey && !mediaConfig.isThirdPartyID();
    }

    private boolean isEqualStream(MediaConfig prev, MediaConfig current) {
        return prev.getId().equalsIgnoreCase(current.getId());
    }

    private boolean notPlayable(int state) {
        return state == 6 || state == 11 || state == 10 || state == 20 || state == 18 || state == 14 || state == 9 || state == 8 || state == 7;
    }

    /**
     * Starts the pending ad kept in configForAd. playPlayer uses it when an ad was requested while
     * autoPlay was false. Afterwards configForAd is cleared and content resumes with autoPlay.
     */
    private void playAd() {
        if (configForAd != null && renderingObjects != null && renderingObjects.adContainer != null) {
            playAd(configForAd, renderingObjects, 0, mediaStatus, (obj, error) -> {
                if (error == null && isAdEligible()) {
                    KMMCommunication.sendMediaStatus(1322);
                } else if (isAdEligible()) {
                    adError = true;
                }
                configForAd = null;
                if (player == null) return;
                getHandler().post(() -> player.setPlayWhenReady(autoPlay));
            }, -1);
        }
    }

    /**
     * Prepares the queued media on the player.
     *
     * @return 200 on success, 400 without player, 404 without media, 500 on failure
     */
    private int preparePlayer(boolean replace, boolean isSizeOfTheStreamIncreaseDecreased, Pair<Integer, Long> position) {
        try {
            if (streams == null || player == null) return 400;
            int size = streams.size();
            if (size == 0) return 404;
            if (mediaSource.getSize() == 0) return 404;
            boolean b = false;
            boolean isWindowSeek = player.isCurrentMediaItemLive();
            boolean renderer = player.isPlaying();
            // Playback is paused before the source is swapped, so old content does not keep
            // playing during the switch.
            if (renderer || player.isLoading()) {
                player.setPlayWhenReady(false);
            }

            // Clipping wraps the whole concatenation, so with several items the clip bounds apply
            // to the combined timeline.
            if (isClippedVideo) {
                player.setMediaSource(new ClippingMediaSource(mediaSource, 1000 * clipStart, 1000 * clipEnd));
                player.prepare();
            } else if (isWindowSeek && size == 1 && replace) {
                player.setPlayWhenReady(true);
                MediaSource first = mediaSource.getMediaSource(0);
                ExoPlayerFactory.releaseAdLoader();
                mediaSource.clear();
                mediaSource.addMediaSource(first);
                player.setMediaSource(getAdSource(CoreUtilsBase.getLastContextUsingReflection(), getMediaConfigAt(player.getCurrentMediaItemIndex()), mediaSource), player.isCurrentMediaItemDynamic());
                player.prepare();
            } else {
                // For VOD or multi-item queues the source is set with position reset, so an
                // explicit seek follows. A restore point with a positive position takes priority
                // over the passed position: restoreMedia (1, 30000) seeks to item 1 at 30 s.
                if (isSizeOfTheStreamIncreaseDecreased) {
                    forceResetVod(size);
                }
                player.setMediaSource(getAdSource(CoreUtilsBase.getLastContextUsingReflection(), getMediaConfigAt(player.getCurrentMediaItemIndex()), mediaSource), true);
                player.prepare();
                if (restoreMedia != null && restoreMedia.second > 0) {
                    player.seekTo(restoreMedia.first, restoreMedia.second);
                } else if (position != null)
                    player.seekTo(position.first, position.second);
            }
            // restoreMedia is consumed here. With the item live, -1 is passed for both index and
            // position.
            if (!player.isCurrentMediaItemDynamic()) {
                if (restoreMedia != null) {
                    player.seekTo(!isWindowSeek ? restoreMedia.first : -1, !isWindowSeek ? restoreMedia.second : -1);
                    restoreMedia = null;
                }
                // With one queued stream, a stored time code is applied. For example, an entry of
                // 15000 seeks window playerWindow to 15000 ms; on a live item the position becomes
                // -1.
                if (size == 1) {
                    Integer position1 = dictTimeCodes.get(streams.get(0).getId());
                    if (position1 != null && position1 != 0) {
                        if (isWindowSeek) position1 = -1;
                        player.seekTo(playerWindow, position1);
                    }
                }

            }

            // The surface is reapplied on every prepare. With no rendering objects,
            // setSurface(null) creates an empty RenderingObjects and clears the video output.
            if (renderingObjects != null) {
                setRenderingObject(renderingObjects);
            } else {
                setSurface(null);
            }

            // Audio focus is handled only when not muted, so a muted player does not take focus
            // from other apps.
            if (!ConfigLoader.get().getPlayerConfig().isMute) {
                updateAudioAttrib(true);
            } else
                updateAudioAttrib(false);

            MediaConfig current = getCurrent();
            String id = current != null ? current.getId() : "";

            Stream stream = !TextUtils.isEmpty(id) ? ConfigLoader.get().getStream(id) : null;
            // A chapter id waiting in the policy config is applied once: the player seeks to that
            // chapter's start and the id is then reset.
            if (stream != null && stream.hasChapters(ConfigLoader.get().getPolicyEnforceConfig().chapterId)) {
                updateChapterPlayback(ConfigLoader.get().getPolicyEnforceConfig().chapterId);
                ConfigLoader.get().getPolicyEnforceConfig().resetChapterId();
            }
            if (stream != null) {
                // Live streams are forced back to normal speed, so a speed chosen for earlier VOD
                // content does not carry over.
                if (stream.getIsLive() == 1) {
                    PlaybackParameters playbackParameters = new PlaybackParameters(ExoPlayerFactory.getPlaybackSpeed("1.0"), 1f);
                    player.setPlaybackParameters(playbackParameters);
                }
            }
            // Content starts only when autoPlay allows it and no ad is waiting to run first.
            b = autoPlay && !isAdWaiting;
            player.setPlayWhenReady(b);
        } catch (Exception e) {
            return 500;
        }
        return 200;
    }

    /**
     * Removing before adding keeps the metadata listener registered once even if this runs
     * repeatedly.
     */
    private void registerID3Events() {
        player.removeListener(playerListener);
        player.addListener(playerListener);
    }

    /**
     * Encrypted content pauses while a presentation display is connected.
     */
    private void secureContent() {
        if (CoreUtilsBase.checkForPresentationDisplays()) {
            pause();
        }
    }

    /**
     * Creates the main-looper handler once. A false argument leaves the existing handler in place.
     */
    private void startStopThread(boolean status) {
        if (status && mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Asks the current item's StreamUnit to switch through switchToSecondary(secondary),
     * re-prepares without rebuilding the source, and emits event 8. Returns false when there is no
     * current config, stream or unit.
     */
    private boolean switchMedia(boolean secondary) {
        MediaConfig config = getCurrentPlaying();
        if (config != null) {
            Stream stream = ConfigLoader.get().getStream(config.getId());
            if (stream != null) {
                StreamUnit unit = stream.getVideo(config);
                if (unit != null) {
                    unit.switchToSecondary(secondary);
                    preparePlayer(true, false, null);
                    invokeEventFromOutside(8);
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("RestrictedApi")
    private boolean switchMediaFromMFL() {
        MediaConfig config = getCurrentPlaying();
        if (config != null) {
            Stream stream = ConfigLoader.get().getStream(config.getId());
            if (stream != null) {
                if (stream.hasHS())
                    stream.removeHs();
                isFirstTime = false;
                preparePlayer(true, false, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds audio attributes with usage 1, and content type 1 for an audio-only stream or 3
     * otherwise. The item index is checked against mediaSource size before lookup, and the default
     * of 3 covers unknown items. handleAudioFocus is passed to ExoPlayer so focus is managed only
     * when asked.
     */
    private void updateAudioAttrib(boolean handleAudioFocus) {
        int content = 3;
        if (streams != null) {
            MediaConfig config = null;
            if (player.getCurrentMediaItemIndex() < mediaSource.getSize()) {
                config = findStream(mediaSource.getMediaSource(player.getCurrentMediaItemIndex()).getMediaItem().mediaId);
            }
            if (config != null) {
                Stream stream = ConfigLoader.get().getStream(config.getId());
                if (stream != null) {
                    content = stream.getAudioOnly() == 1 ? 1 : 3;
                }
            }
        }

        com.google.android.exoplayer2.audio.AudioAttributes attrib = new com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                .setUsage(1)
                .setContentType(content)
                .build();

        player.setAudioAttributes(attrib, handleAudioFocus);
    }

    /**
     * Sets the frame layout's ratio from the video format, for example 1920 / 1080 ≈ 1.78. It
     * returns early when any object is missing, and exceptions from the layout are swallowed.
     */
    private void updateSurfaceDimen() {
        if (renderingObjects == null) return;
        if (renderingObjects.aspectRatioFrameLayout == null) return;
        if (player == null) return;
        if (player.getVideoFormat() == null) return;
        try {
            renderingObjects.aspectRatioFrameLayout.setAspectRatio((float) player.getVideoFormat().width / player.getVideoFormat().height);
        } catch (Exception e) {
            // NA
        }
    }

    /**
     * On API 23 and later, a muted system music stream or a muted config mutes the player;
     * otherwise the current system volume is applied again. Older releases apply the resolver's
     * configured volume unless the config is muted.
     */
    private void updateVolume() {
        if (audioManager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                if (!ConfigLoader.get().getPlayerConfig().isMute) {
                    CoreUtilsBase.updateVolume(audioManager, CoreUtilsBase.getVolume(audioManager));
                } else {
                    mute(true);
                }
            } else {
                mute(true);
            }
        } else {
            if (!ConfigLoader.get().getPlayerConfig().isMute) {
                CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
            } else {
                mute(true);
            }
        }
    }

    /**
     * Replaces the queue with the given media.
     * Returns false when the only given stream is already the only queued one.
     */
    public boolean addAll(MediaConfig[] mediaConfig) {
        // The comparison indexes the new array with this.position.first, so playMedia or
        // initPlayMedia must have set position first.
        if (streams.size() == 1 && mediaConfig.length == 1 && isEqualStream(streams.get(0), mediaConfig[position.first])) {
            return false;
        }
        willMultipleSources = (mediaConfig.length > 1);
        // With retainCurrentMedia, the playing item's position (less 100 ms) is kept and mapped
        // into the new list. If the current id is at 40000 ms and appears at index 2 of the new
        // array, restoreMedia becomes (2, 39900). If the id appears more than once, the last match
        // wins.
        if (ConfigLoader.get().getPlayerConfig().retainCurrentMedia) {
            MediaConfig currentMedia = getCurrentPlaying();
            if (currentMedia != null) {
                long currentPosition = player.getCurrentPosition();
                currentPosition = currentPosition - 100;
                int currentIndex = findStreamIndex(currentMedia.getId());
                clearQueue();
                addToQueue(mediaConfig);
                for (int i = 0, length = mediaConfig.length; i < length; i++) {
                    MediaConfig s = mediaConfig[i];
                    if (s.getId().equalsIgnoreCase(currentMedia.getId())) {
                        restoreMedia = Pair.create(i, currentPosition);
                    }
                }
                return true;
            }
        }
        clearQueue();
        addToQueue(mediaConfig);
        return true;
    }

    /**
     * Config i goes to index from + i. A null entry is skipped but still uses up its offset, so
     * later configs keep their intended positions.
     */
    public void addAtIndex(MediaConfig[] mediaConfig, int from) {
        for (int i = 0, size = mediaConfig.length; i < size; i++) {
            MediaConfig config = mediaConfig[i];
            if (config != null)
                addAtIndex(config, from + i);
        }
    }

    @Override
    public boolean addListener(IMediaStatus listener) {
        if (eventManager != null)
            return eventManager.addListener(listener, "");
        else
            return false;
    }

    /**
     * Null configs are skipped, and configs whose source cannot be built are dropped inside
     * addToQueue(MediaConfig).
     */
    public void addToQueue(MediaConfig[] mediaConfig) {
        for (MediaConfig config : mediaConfig) {
            if (config != null) {
                addToQueue(config);
            }
        }
    }

    /**
     * Builds the ad callback for one config. midRollPos is the cue index, or -1 for other ad
     * kinds. A non-null listener takes over resuming content; with a null listener the callback
     * handles invalid ids, the DAI fallback and resuming content itself.
     */
    public IAdStatus attachIAdStatus(final MediaConfig config, final int midRollPos, final IGenericListener listener) {
        return new IAdStatus() {
            @Override
            public void onResult(boolean success, int status, Object obj, SAException error) {
                if (isPlayerStopping) return;
                isAdWaiting = false;
                // The -1 check keeps non-mid-roll ads from touching the cue array. Status 39 makes
                // the cue eligible again.
                if (midRollPos != -1 && status == 39 && midRoll != null)
                    midRoll[midRollPos] = false;
                if (listener == null) {
                    configForAd = null;
                    // An "invalidID" result is reported as an error for the current item. A
                    // "fallback" result marks the current stream for DAI fallback. Otherwise
                    // content resumes, except after a "banner" result.
                    if (obj != null && error != null && "invalidID".equalsIgnoreCase(obj.toString())) {
                        eventManager.invokeErrorFromOutside(getCurrentPlaying(), error);
                    } else if (obj != null && error != null && "fallback".equalsIgnoreCase(obj.toString())) {
                        stream.setDaiFallback(true);
                    } else if (player != null) {
                        if (!player.isPlaying()) {
                            if (!"banner".equals(obj))
                                player.setPlayWhenReady(autoPlay);
                        }
                    }
                } else if (listener != null) {
                    listener.onLoaded(null, null);
                }
            }

            @Override
            public void onEvent(AdsStatus adStatus) {
                // Each ad event is tagged with the config id and forwarded. State 45 resumes
                // content, 35 pauses it, and 36 and 27 set and clear haveImaAd, which getState
                // reports as state 36.
                if (adStatus == null) return;
                adStatus.id = config.getId();
                Log.e(TAG, "onEvent: " + adStatus.currentState);
                eventManager.invokeAdEventFromOutside(config, adStatus);
                if (adStatus.adType == 2 && adStatus.currentState == 39 && midRoll != null) {
                    midRoll[midRollPos] = false;
                }
                if (adStatus.currentState == 45) {
                    if (player != null && !player.isPlaying()) {
                        player.setPlayWhenReady(autoPlay);
                    }
                }
                if (adStatus.currentState == 35) {
                    pause();
                } else if (adStatus.currentState == 36) {
                    haveImaAd = true;
                } else if (adStatus.currentState == 27) {
                    haveImaAd = false;
                }
            }
        };
    }

    /**
     * Empties streams and installs a new, empty concatenation. The old one is cleared first only
     * when external ads are in use. A player still holding the old source keeps it until the next
     * setMediaSource.
     */
    public void clearQueue() {
        ExoPlayerFactory.releaseAdLoader();
        streams.clear();
        if (!ConfigLoader.get().getPlayerConfig().useInternalAds)
            mediaSource.clear();
        mediaSource = new ConcatenatingMediaSource();
    }

    @Override
    public void close() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Close clicked ");
    }

    public void destroyPlayer() {
        destroyCorePlayer();
    }

    @Override
    public void fastForward() {
        // Skips ahead by the configured interval and clamps to the duration: at 58000 ms with a
        // 10000 ms step and 60000 ms duration, the seek lands at 60000. A zero or negative step
        // does nothing.
        int fastPeriod = ConfigLoader.get().getPlayerConfig().getForward();
        if (player.isCurrentMediaItemSeekable() && fastPeriod > 0) {
            long position = player.getCurrentPosition() + fastPeriod;
            if (position > player.getDuration())
                position = player.getDuration();
            player.seekTo(position);
        }
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    @Override
    public AudioTrackSelectionAdapter getAudioTrackSelectionAdapter(UpdateSettingsListener listener) {
        if (player == null) return null;
        if (trackInfoProvider == null) trackInfoProvider = new TracksInfoProvider();
        // Track type 1 collects audio tracks. The adapter is returned only when at least one
        // supported track exists; otherwise the result is null.
        com.google.common.collect.ImmutableList<TracksInfoProvider.TrackInformation> infoList = trackInfoProvider.gatherSupportedTrackInfosOfType(player.getCurrentTracks(), 1);

        if (infoList != null && infoList.size() != 0) {
            AudioTrackSelectionAdapter audioTrackSelectionAdapter = new AudioTrackSelectionAdapter();
            audioTrackSelectionAdapter.init(player, infoList, listener);
            return audioTrackSelectionAdapter;
        }
        return null;
    }

    @Override
    public Pair getAuthToken(MediaConfig config) {
        return IMediaStatus.super.getAuthToken(config);
    }

    @Override
    public String[] getAvailableBitrates() {
        // Points the bitrate helper at the video renderer before listing its bitrates.
        bitrateHelper.setRendererIndex(getRendererIndex(2));
        return bitrateHelper.getAvailableBitrates(mediaStatus);
    }

    public BitrateHelper getBitrateHelper() {
        return bitrateHelper;
    }

    @Override
    public long getBufferedPosition() {
        if (player != null)
            return player.getBufferedPosition();
        else return 0;
    }

    @Override
    public MediaConfig getCurrent() {
        return getCurrentPlaying();
    }

    @Override
    public String getCurrentBitrate() {
        return ConfigLoader.get().getPlayerConfig().getBitrateModes();
    }

    /**
     * Maps the player's item index to the child source's mediaId, then to the queued config. When
     * the index is out of range, the concatenation's own media item id is used instead.
     */
    public MediaConfig getCurrentPlaying() {
        if (player != null) {
            Log.d(TAG, "getCurrentPlaying: size " + mediaSource.getSize());
            return findStream(mediaSource.getSize() > 0 && player.getCurrentMediaItemIndex() < mediaSource.getSize()
                    ? mediaSource.getMediaSource(player.getCurrentMediaItemIndex()).getMediaItem().mediaId : mediaSource.getMediaItem().mediaId);
        }
        return null;
    }

    public int getCurrentPlayingIndex() {
        return player != null ? player.getCurrentMediaItemIndex() : 0;
    }

    /**
     * Returns the player's duration once it is known (0 or more). For live streams it returns the
     * player's value even when unknown; otherwise it uses the config's duration if positive. Any
     * exception, such as a missing stream, gives 0.
     */
    @Override
    public long getDuration() {
        if (player != null) {
            long dur = -1;
            if (player.getDuration() >= 0)
                return player.getDuration();
            try {
                Stream stream = ConfigLoader.get().getStream(getCurrent().getId());
                if (stream.getIsLive() == 1)
                    return player.getDuration();
                dur = stream.getDuration();
            } catch (Exception e) {
                return 0;
            }
            if (dur > 0)
                return dur;
        }
        return 0;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    @Override
    public Status getLastStatus() {
        if (eventManager == null) return null;
        return eventManager.getLastStatus();
    }

    public MediaConfig getMediaConfigAt(int index) {
        return player != null ? findStream(mediaSource.getSize() > 0 && index < mediaSource.getSize() ? mediaSource.getMediaSource(index).getMediaItem().mediaId : mediaSource.getMediaItem().mediaId) : null;
    }

    /**
     * subList returns a view backed by streams rather than a copy.
     */
    public List<MediaConfig> getMediaList() {
        return streams.subList(0, streams.size());
    }

    public MediaSessionHandler getMediaSessionHandler() {
        return sessionHandler;
    }

    @Override
    public String getMsgForID(int id) {
        return IMediaStatus.super.getMsgForID(id);
    }

    @Override
    public PlaybackQualityAdapter getPlaybackQualityAdapter(UpdateSettingsListener listener) {
        // The same bitrate list supplies both labels and values, and a selection calls setBitrate.
        return player == null ? null : new PlaybackQualityAdapter(
                K.getBitrateValues(), K.getBitrateValues(),
                listener,
                this::setBitrate);
    }


    @Override
    public PlaybackSpeedAdapter getPlaybackSpeedAdapter(UpdateSettingsListener listener) {
        // Speed options work like the quality adapter; a selection calls setSpeed.
        return player == null ? null : new PlaybackSpeedAdapter(
                K.getSpeedModes(), K.getSpeedModes(),
                listener,
                this::setSpeed);
    }

    @Override
    public ExoPlayer getPlayer() {
        return player;
    }

    @Override
    public int getPlayerType() {
        return 6;
    }

    @Override
    public long getPosition() {
        if (player != null)
            return player.getCurrentPosition();
        else return 0;
    }

    @Override
    public String getSpeed() {
        return ConfigLoader.get().getPlayerConfig().getSpeedModes();
    }

    /**
     * Maps ExoPlayer states (1 idle, 2 buffering, 3 ready, 4 ended) to player codes: buffering
     * gives 8, ready and playing gives 5, ready but paused gives 7, ended gives 12. An IMA ad
     * turns paused or ended into 36. After restart, the first call returns -10 once and clears
     * isReplay; idle also gives -10.
     */
    @Override
    public int getState() {
        if (isReplay) {
            isReplay = false;
            return -10;
        }
        if (player == null) return -10;
        try {
            if (player.getPlaybackState() == 2) {
                return 8;
            } else if (player.getPlaybackState() == 3 && player.getPlaybackState() != 1 && player.getPlayWhenReady()) {
                return 5;
            } else if (player.getPlaybackState() == 3 && player.getPlayWhenReady()) {
                return 6;
            } else if (player.getPlaybackState() == 3 && !player.getPlayWhenReady()) {
                if (haveImaAd) return 36;
                return 7;
            } else if (player.getPlaybackState() == 4) {
                if (haveImaAd) return 36;
                return 12;
            }
        } catch (NullPointerException e) {
            return -10;
        }
        return -10;
    }

    public void getStatus(IMediaStatus defaultStatus) {
        if (defaultStatus != null && eventManager != null)
            eventManager.getStatus(defaultStatus);
    }

    @Override
    public TextTrackSelectionAdapter getTextTrackAdapter(UpdateSettingsListener listener) {
        if (player == null) return null;
        if (trackInfoProvider == null) trackInfoProvider = new TracksInfoProvider();
        com.google.common.collect.ImmutableList<TracksInfoProvider.TrackInformation> infoList = trackInfoProvider.gatherSupportedTrackInfosOfType(player.getCurrentTracks(), 3);
        if (infoList != null && infoList.size() != 0) {
            TextTrackSelectionAdapter audioTrackSelectionAdapter = new TextTrackSelectionAdapter();
            audioTrackSelectionAdapter.init(player, infoList, listener);
            return audioTrackSelectionAdapter;
        }
        return null;
    }

    @Override
    public int getVolume() {
        return CoreUtilsBase.getVolume(audioManager);
    }

    @Override
    public boolean hasNext() {
        return player != null && player.hasNext();
    }

    public boolean hasPlayer() {
        return player != null;
    }

    @Override
    public boolean hasPrevious() {
        return player != null && player.hasPrevious();
    }

    /**
     * If the player already exists, the callback runs at once on the calling thread with 200.
     * Otherwise creation is posted: the factory builds the player and bitrate helper on the main
     * looper, then the media session, listeners and volume are set up. The callback receives 200,
     * or 404 if no player was made.
     */
    public void initPlayer(Context context, IPreparePlayer iPreparePlayer) {
        if (hasPlayer() && iPreparePlayer != null) {
            iPreparePlayer.result(200);
            return;
        }
        getHandler().post(() -> {
            setVolume(configResolver.getVolume());
            if (player == null) {
                Pair pair = ExoPlayerFactory.newSimpleInstance(context, mainHandler.getLooper());
                player = (ExoPlayer) pair.first;
                bitrateHelper = (BitrateHelper) pair.second;
                sessionHandler.createMediaSession(this);
                addRemoveListeners(true);
                updateVolume();
            }
            if (iPreparePlayer != null) {
                iPreparePlayer.result(player != null ? 200 : 404);
            }
        });
    }

    public void invokeEventFromOutside(int event) {
        if (eventManager != null)
            eventManager.invokeEventFromOutside(event);
    }

    @Override
    public boolean isMuted() {
        // Muted means the player's own volume is 0. Without a player the stored config flag
        // answers.
        if (player != null)
            return (player.getAudioComponent().getVolume() == 0);
        else {
            return ConfigLoader.get().getPlayerConfig().isMute;
        }
    }

    public boolean isPlaying() {
        if (player == null) return false;
        return player.getPlaybackState() != 4 && player.getPlaybackState() != 1 && player.getPlayWhenReady();
    }

    /**
     * The flag is stored in the config so later prepares respect it. Audio focus is held only when
     * unmuting. Unmuting restores the device volume, and the IMA ad is muted to match.
     */
    @Override
    public void mute(boolean status) {
        ConfigLoader.get().getPlayerConfig().isMute = status;
        if (player != null) {
            if (!status) {
                updateAudioAttrib(true);
            } else
                updateAudioAttrib(false);
            player.getAudioComponent().setVolume(status ? 0 : player.getDeviceVolume());
            if (eventManager != null) eventManager.sendMute(status);
        }
        if (imaAdHost != null) imaAdHost.mute(status);
    }

    /**
     * -9223372036854775807L is ExoPlayer's unset time, so the next item starts at its default
     * position. On the last item of a live stream, the same item restarts at its default position,
     * which is the live edge.
     */
    @Override
    public void next() {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty() || player.isPlayingAd()) {
            return;
        }
        int mediaItemIndex = player.getCurrentMediaItemIndex();
        int nextMediaItemIndex = player.getNextMediaItemIndex();
        if (nextMediaItemIndex != -1) {
            player.seekTo(nextMediaItemIndex, -9223372036854775807L);
        } else if (timeline.getWindow(mediaItemIndex, window).isLive()) {
            player.seekTo(mediaItemIndex, -9223372036854775807L);
        }
    }

    @Override
    public AdObject onAdFor(MediaConfig config, int type, long perc) {
        return IMediaStatus.super.onAdFor(config, type, perc);
    }

    @Override
    public void onAdStatus(AdsStatus adStatus) {
        IMediaStatus.super.onAdStatus(adStatus);
        if (mediaCallbacks != null) mediaCallbacks.onAdStatus(adStatus);
    }

    @Override
    public Pair onContainerRequired() {
        return IMediaStatus.super.onContainerRequired();
    }

    @Override
    public void onCues(Object object) {
        IMediaStatus.super.onCues(object);
    }

    @Override
    public void onError(SAException error) {
        IMediaStatus.super.onError(error);
    }

    /**
     * The post-roll condition reduces to: ads not skipped and post-roll enabled. listener.onLoaded
     * is called once on every path, after the ad where one is requested. A stopping player returns
     * without calling it.
     */
    @Override
    public void onMediaCompleted(IGenericListener listener) {
        if (isPlayerStopping) {
            return;
        }
        if (!ConfigLoader.get().getPlayerConfig().useInternalAds && renderingObjects != null && renderingObjects.adContainer != null) {
            if (!ConfigLoader.get().getPlayerConfig().isSkipAd() && (ConfigLoader.get().getPlayerConfig().isSkipAd() || ConfigLoader.get().getPlayerConfig().isPostrollEnabled)) {
                if (!ConfigLoader.get().getPlayerConfig().isSkipAd())
                    KMMCommunication.sendMediaStatus(1901);
                playAd(getCurrent(), renderingObjects, -1, mediaStatus, new IGenericListener() {
                    @Override
                    public void onLoaded(Object obj, SAException error) {
                        if (listener != null) {
                            listener.onLoaded(null, null);
                        }
                    }
                }, -1);
            } else if (listener != null) {
                listener.onLoaded(null, null);
            }
        } else if (listener != null) {
            listener.onLoaded(null, null);
        }
    }

    @Override
    public void onMute(boolean status) {
        IMediaStatus.super.onMute(status);
    }

    @Override
    public PendingIntent onPendingIntent(MediaConfig config) {
        return IMediaStatus.super.onPendingIntent(config);
    }

    @Override
    public void onPlayerReady(boolean status) {
        IMediaStatus.super.onPlayerReady(status);
    }

    @Override
    public PolicyConfig onPolicyConfig(MediaConfig config) {
        return IMediaStatus.super.onPolicyConfig(config);
    }

    @Override
    public void onPromptScreenShow() {
        IMediaStatus.super.onPromptScreenShow();
    }

    @Override
    public void onRecommendClick(RecommendVidData recommendVidData) {
        if (recommendVidData != null && renderingObjects != null && mediaStatus != null) {
            // A new config is built from the recommendation's key, title and image. Only the
            // container is reused, not the surface, and playback restarts at item 0, position 0.
            MediaConfig config = new MediaConfig(recommendVidData.getK());
            config.setTitle(recommendVidData.getTitle());
            config.setPoster(recommendVidData.getImage());
            RenderingObjects objects = new RenderingObjects(renderingObjects.containerID, renderingObjects.container);
            // stop() clears mediaStatus, so the host's listener is taken first.
            IMediaStatus listener = mediaStatus;
            SlikePlayer2.get().stop();
            SlikePlayer2.get().playMedia(config, objects, new Pair<Integer, Long>(0, 0L), listener);
        }
    }

    @Override
    public void onStatus(int mediaEvent, Status status) {
        // A recommendation list kept by setRecommendData is sent on the first status event, when
        // media is current.
        Stream stream = ConfigLoader.get().getStream(status.id);
        if (pendingRecommendData != null) {
            ArrayList<RecommendVidData> data = pendingRecommendData;
            pendingRecommendData = null;
            getHandler().post(() -> setRecommendData(data));
        }
        if (mediaCallbacks != null)
            mediaCallbacks.onStatus(mediaEvent, status);
        // Event 42 without autoPlay marks that a click is required and sends 1301. With autoPlay
        // and external ads, the first play (replayCount below 1) sends 1321. A pending ad error is
        // then reported once as 1322.
        if (mediaEvent == 42) {
            if (!autoPlay) {
                clickRequired = true;
                ConfigLoader.get().setUar(UAR.REQUIRED.getType());
                KMMCommunication.sendMediaStatus(1301);
            }
            if (autoPlay && renderingObjects != null && renderingObjects.adContainer != null && !ConfigLoader.get().getPlayerConfig().useInternalAds && !ConfigLoader.get().getPlayerConfig().isSkipAd()) {
                if (status.replayCount < 1) {
                    ConfigLoader.get().setUar(UAR.NOT_REQUIRED.getType());
                    KMMCommunication.sendMediaStatus(1321);
                }
            }
            if (adError) {
                adError = false;
                KMMCommunication.sendMediaStatus(1322);
            }
        } else if (mediaEvent == 5) {
            MediaConfig config = getCurrentPlaying();
            if (config != null) {
                // The deferred ad is looked up once. Type-5 ads for the page section come first,
                // then the "default" section, and the first match sets deferredTimeMS.
                if (adObj == null && isDeferredAvailable) {
                    Config config1 = ConfigLoader.get().getConfig();
                    if (config1 != null) {
                        List<AdObject> list = config1.getAds(5, ConfigLoader.get().getPageConfig().getSection());
                        if (list.isEmpty()) {
                            list = config1.getAds(5, "default");
                        }
                        if (list != null && list.size() > 0) {
                            adObj = list.get(0);
                            deferredTimeMS = adObj.deferredTimeMS;
                        } else {
                            isDeferredAvailable = false;
                        }
                    }
                }
                int position = -1;
                // When ImaAdHost reports that the deferred moment has passed, the ad is requested
                // with where 2 (type 5) and deferredTimeMS is zeroed, so it is requested once.
                if (imaAdHost != null && adObj != null && imaAdHost.isOpportunityMissed(player.getCurrentPosition(), deferredTimeMS, adObj.deferredMode)) {
                    deferredTimeMS = 0;
                    playAd(getCurrent(), renderingObjects, 2, mediaStatus, new IGenericListener() {
                        @Override
                        public void onLoaded(Object obj, SAException error) {
                            configForAd = null;
                            if (player != null && !player.isPlaying()) {
                                getHandler().post(() -> player.setPlayWhenReady(autoPlay));
                            }
                        }
                    }, -1);
                } else if (stream != null && stream.getArrMidRoll() != null) {
                    // The flag array is sized from the stream's mid-roll cue list the first time
                    // it is needed.
                    if (midRoll == null) {
                        midRoll = new boolean[stream.getArrMidRoll().length];
                    }
                    if (imaAdHost != null)
                        position = imaAdHost.getNearestPoint(status.position, stream.getArrMidRoll(), midRoll);
                    // The cue is marked as played before the request, so the following progress
                    // events do not ask again. With three cues and a nearest index of 1,
                    // midRoll[1] becomes true and a type-2 ad is requested for cue 1.
                    if (position != -1 && position < midRoll.length && !midRoll[position]) {
                        ConfigLoader.get().getConfig().setMidroll_index(position);
                        midRoll[position] = true;
                        playAd(getCurrent(), renderingObjects, 1, mediaStatus, new IGenericListener() {
                            @Override
                            public void onLoaded(Object obj, SAException error) {
                                configForAd = null;
                                if (player != null && !player.isPlaying()) {
                                    getHandler().post(() -> player.setPlayWhenReady(autoPlay));
                                }
                            }
                        }, position);
                    }
                }
                // Progress goes to ImaAdHost on every event 5. position stays -1 when no cue was
                // chosen.
                if (imaAdHost != null) {
                    imaAdHost.playerProgress(getCurrent(), renderingObjects, 2, mediaStatus, status.id, position, attachIAdStatus(config, position, null));
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotation, float pixelWidthHeightRatio) {
        IMediaStatus.super.onVideoSizeChanged(width, height, rotation, pixelWidthHeightRatio);
    }

    @Override
    public void onVolumeChanged(float volume) {
        IMediaStatus.super.onVolumeChanged(volume);
    }

    /**
     * Pauses without touching autoPlay, so a later play() or ad result can resume content.
     */
    @Override
    public void pause() {
        if (player != null) {
            getHandler().post(() -> {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            });
        }
    }

    /**
     * While an ad is waiting only the ad is paused. Otherwise autoPlay is cleared, so later
     * setPlayWhenReady(autoPlay) calls keep content paused until playPlayer.
     */
    public void pausePlayer() {
        // While an ad is waiting only the ad is paused, and autoPlay is left as it is.
        if (isAdWaiting && imaAdHost != null) {
            imaAdHost.pauseAd();
        } else {
            autoPlay = false;
            if (player != null)
                getHandler().post(() -> {
                    player.setPlayWhenReady(false);
                });
        }
    }

    @Override
    public void play() {
        // Resumes with autoPlay, so after pausePlayer this call does not start content; playPlayer
        // does. Simulive streams are then brought back in sync.
        if (player != null && !player.isPlaying()) {
            getHandler().post(() -> {
                if (player != null) {
                    player.setPlayWhenReady(autoPlay);
                }
            });
        }
        if (getCurrent() != null) {
            seekSimulive(ConfigLoader.get().getStream(getCurrent().getId()));
        }
    }

    /**
     * Clamps the index to the last window: with 3 windows, 7 becomes 2. An empty timeline gives -1
     * and nothing happens. A valid index seeks to 0 and plays through playPlayer.
     */
    public void playAt(int position) {
        if (player != null && getHandler() != null)
            getHandler().post(() -> {
                if (player == null) return;
                int index = position;
                if (index >= player.getCurrentTimeline().getWindowCount()) {
                    index = player.getCurrentTimeline().getWindowCount() - 1;
                }
                if (index >= 0) {
                    player.seekTo(index, 0);
                    playPlayer();
                }
            });
    }

    @Override
    public void playMedia(MediaConfig data, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus stateListener) {
        // Clearing isPlayerStopping here re-enables the ad and completion callbacks that stop()
        // blocked. mediaConfig is kept for isAdEligible, setStreamUrl and playSimulive.
        isPlayerStopping = false;
        mediaStatus = stateListener;
        this.renderingObjects = renderingObjects;
        this.position = position;
        this.mediaConfig = data;
        playMedia(new MediaConfig[]{data}, renderingObjects, position, stateListener);
    }

    public void playNext() {
        if (player != null) {
            // playWhenReady is set on the calling thread right away, while the move to the next
            // item is posted.
            player.setPlayWhenReady(ConfigLoader.get().getPlayerConfig().isAutoPlay());
            getHandler().post(() -> player.next());
        }
    }

    public void playPlayer() {
        // A pending click requirement is cleared once and reported with 1302.
        if (clickRequired) {
            clickRequired = false;
            ConfigLoader.get().setUar(UAR.CLICK_RECEIVED.getType());
            KMMCommunication.sendMediaStatus(1302);
        }
        // While an ad is waiting, autoPlay is turned back on. A pending ad that has not started is
        // launched; one paused in state 36 is resumed. Content is left alone.
        if (isAdWaiting) {
            if (!autoPlay) autoPlay = true;
            if (imaAdHost != null) {
                if (!imaAdHost.isAdInProgress()) {
                    playAd();
                } else if (getState() == 36)
                    imaAdHost.resumeAd();
            }
            if (renderingObjects != null && renderingObjects.adContainer != null && !ConfigLoader.get().getPlayerConfig().useInternalAds && isAdEligible()) {
                KMMCommunication.sendMediaStatus(1321);
            }
            return;
        }
        autoPlay = true;
        if (player != null) {
            // Dynamic (live) items jump to their default position before playing, so resuming
            // lands at the live edge instead of the paused point.
            if (player.isCurrentMediaItemDynamic()) {
                getHandler().post(() -> {
                    if (player != null) {
                        player.seekToDefaultPosition();
                        player.setPlayWhenReady(true);
                    }
                });
            } else {
                getHandler().post(() -> {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                });
            }
        }
        if (getCurrent() != null) {
            seekSimulive(ConfigLoader.get().getStream(getCurrent().getId()));
        }
    }

    public void playPrevious() {
        if (player != null) {
            player.setPlayWhenReady(ConfigLoader.get().getPlayerConfig().isAutoPlay());
            getHandler().post(() -> player.previous());
        }
    }

    @Override
    public void playSimulive(MediaConfig mediaConfig) {
        // Replays the stored media with the stored rendering objects, position and listener; all
        // three must be present.
        if (mainHandler != null) {
            if (renderingObjects != null && position != null && mediaStatus != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMedia(CorePlayer.this.mediaConfig, renderingObjects, position, mediaStatus);
                    }
                });
            }
        }
    }

    @Override
    public void previous() {
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty() || player.isPlayingAd()) {
            return;
        }
        timeline.getWindow(player.getCurrentMediaItemIndex(), window);
        int previousIndex = player.getPreviousMediaItemIndex();
        // Goes to the previous item when one exists and either the position is within the player's
        // seek-to-previous limit or the item is live and not seekable; otherwise the current item
        // restarts at 0.
        if (previousIndex != -1
                && (player.getCurrentPosition() <= player.getMaxSeekToPreviousPosition()
                || (player.isCurrentMediaItemLive() && !player.isCurrentMediaItemSeekable()))) {
            player.seekTo(previousIndex, -9223372036854775807L);
        } else {
            player.seekTo(0);
        }
    }

    @Override
    public void recommendData(ArrayList list) {
        IMediaStatus.super.recommendData(list);

    }

    /**
     * Removes the entry from both lists at the same index so they stay aligned. The index must be
     * valid in both.
     */
    public void removeFromQueueAt(int index) {
        streams.remove(index);
        mediaSource.removeMediaSource(index);
    }

    /**
     * Only the first config whose id matches case-insensitively is removed.
     */
    public void removeFromQueueByID(String id) {
        int pos = -1;
        for (MediaConfig config : streams) {
            pos++;
            if (config.getId().equalsIgnoreCase(id)) {
                removeFromQueueAt(pos);
                break;
            }
        }
    }

    @Override
    public void removeListener(IMediaStatus listener) {
        if (eventManager != null)
            eventManager.removeListener(listener);
    }

    @Override
    public void restart() {
        if (player != null) {
            // isReplay makes the next getState return -10 once.
            getHandler().post(() -> {
                isReplay = true;
                player.seekTo(0);
                playPlayer();
            });
        }
    }

    @Override
    public void retry() {
        if (player != null) {
            if (ConfigLoader.get().getPlayerConfig().isShortsPlayer())
                autoPlay = true;    //autoPlay needs to be set to true when played in the shorts player
            // The shorts player forces autoPlay before preparing. The source is not rebuilt, and
            // any pending restoreMedia decides the resume point.
            preparePlayer(false, false, null);
        }
    }

    @Override
    public void rewind() {
        int rewindDuration = ConfigLoader.get().getPlayerConfig().getRewind();
        // Steps back by the configured interval, never below 0: at 4000 ms with a 10000 ms step,
        // the seek goes to 0.
        if (player.isCurrentMediaItemSeekable() && rewindDuration > 0) {
            player.seekTo(Math.max(player.getCurrentPosition() - rewindDuration, 0));
        }
    }


    /**
     * For a simulive stream, event status -1 or 0 stops autoPlay, emits 48 or 51 and pauses.
     * Status 1 restores autoPlay and fetches the server time. The difference from the start time,
     * multiplied by 1000, is compared with the position. Server time 1,000,120 with start
     * 1,000,000 gives 120000; at position 100000 the seek happens when 20000 exceeds the
     * configured sync difference.
     */
    public void seekSimulive(Stream stream) {
        if (stream == null) stream = ConfigLoader.get().getStream(getCurrent().getId());
        if (stream != null && stream.isSimulive()) {
            Stream finalStream = stream;
            stream.updateLiveStatusForSimulive(new IGenericListener() {
                @Override
                public void onLoaded(Object obj, SAException error) {
                    if (obj != null && obj instanceof LiveStatusMDO) {
                        LiveStatusMDO liveStatusMDO = (LiveStatusMDO) obj;
                        if (liveStatusMDO.getEvtstatus() == -1) {
                            autoPlay = false;
                            invokeEventFromOutside(48);
                            pause();
                        } else if (liveStatusMDO.getEvtstatus() == 0) {
                            autoPlay = false;
                            invokeEventFromOutside(51);
                            pause();
                        } else if (liveStatusMDO.getEvtstatus() == 1) {
                            autoPlay = configResolver.autoPlay();
                            finalStream.getCurrentServerTime(new IGenericListener() {
                                @Override
                                public void onLoaded(Object obj, SAException error) {
                                    // An unparsable or missing server time becomes 0, which gives
                                    // a negative offset and returns without seeking.
                                    String st = obj != null ? obj.toString() : "0";
                                    long serverTime = 0;
                                    try {
                                        serverTime = Long.parseLong(st);
                                    } catch (NumberFormatException e) {
                                        serverTime = 0;
                                    }
                                    long simuliveTime = (serverTime - finalStream.getSimuliveConfig().getStartTime()) * 1000;
                                    if (simuliveTime < 0) return;
                                    try {
                                        if (player != null && player.getCurrentPosition() >= 0 && (simuliveTime - player.getCurrentPosition()) > ConfigLoader.get().getConfig().getSimuLiveSyncTimeDiff()) {
                                            seekTo(simuliveTime);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void seekTo(long position) {
        // Seeks within the current item only; the seek is posted so it runs on the player's
        // thread.
        if (player != null)
            getHandler().post(() -> player.seekTo(player.getCurrentMediaItemIndex(), position));
    }

    @Override
    public void seekToEdge() {
        if (player != null)
            getHandler().post(() -> player.seekToDefaultPosition());
    }

    @Override
    public boolean setBitrate(String bit) {
        if (bit == null) return false;
        if (bitrateHelper == null) return false;
        if (player == null) return false;
        // Selects the bucket on the video renderer and saves the choice in the config, which
        // getCurrentBitrate returns.
        bitrateHelper.setRendererIndex(getRendererIndex(2));
        bitrateHelper.setBucket(bit);
        ConfigLoader.get().getPlayerConfig().setBitrateModes(bit);
        return true;
    }

    public void setDAIVideoPlayerCallback(DAIVideoPlayerCallback playerCallback) {
        this.daiVideoPlayerCallback = playerCallback;
    }


    public void setMediaCallbacks(MediaCallbacks callbacks) {
        this.mediaCallbacks = callbacks;
    }

    @Override
    public void setRecommendData(ArrayList<RecommendVidData> data) {
        // Before the ExoPlayer is built nothing is current and the event manager drops 61, so a
        // list that arrives that early is sent after the first status (see onStatus).
        if (getCurrent() == null) {
            pendingRecommendData = data;
            return;
        }
        if (eventManager != null) {
            eventManager.sendRecommendData(data);
            eventManager.invokeEventFromOutside(61);
        }
    }

    @Override
    public void setRenderingObject(RenderingObjects renderingObjects) {
        this.renderingObjects = renderingObjects;
        if (renderingObjects != null)
            setSurface(renderingObjects.surfaceObject);
    }

    public void setSampleVideoPlayerCallback(SampleVideoPlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    @Override
    public boolean setSpeed(String speed) {
        if (speed == null) return false;
        if (player == null) return false;
        // The speed is parsed through ExoPlayerFactory. On any exception the method returns false
        // and the saved speed is left unchanged.
        try {
            PlaybackParameters playbackParameters = new PlaybackParameters(ExoPlayerFactory.getPlaybackSpeed(speed), 1f);
            player.setPlaybackParameters(playbackParameters);
            ConfigLoader.get().getPlayerConfig().setSpeedModes(speed);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first call builds and plays a source from the URL; later calls only call setPlayWhenReady(true).
     */
    public void setStreamUrl(final String str) {
        getHandler().post(() -> {
            if (streamRequested) {
                player.setPlayWhenReady(true);
            } else {
                // The URL is written into the config's StreamUnit before init runs, so the queue
                // init builds uses this URL.
                ConfigLoader.get().getStream(mediaConfig.getId()).getVideo(mediaConfig).setUrl(str);
                init(mediaConfigs, renderingObjects, position);

                initPlayer(CoreUtilsBase.getLastContextUsingReflection(), result -> {
                if (player == null) return;
                com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(CoreUtilsBase.getLastContextUsingReflection(), USER_AGENT);
                Uri uri = Uri.parse(str);
                MediaItem mediaItem
                        = new MediaItem.Builder()
                        .setUri(uri)
                        .build();

                // The source is built from the URL's content type: 0 gives DASH and 2 gives HLS.
                // Any other type throws inside this posted callback.
                int type = Util.inferContentType(Uri.parse(str));
                currentlyPlayingStreamType = type;
                com.google.android.exoplayer2.source.BaseMediaSource mediaSourceLocal;
                switch (type) {
                    case 0:
                        DashMediaSource.Factory dashMediaSourceFactory
                                = new DashMediaSource
                                .Factory(
                                new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(dataSourceFactory),
                                dataSourceFactory);
                        mediaSourceLocal = dashMediaSourceFactory.createMediaSource(mediaItem);
                        break;
                    case 2:
                        HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                        mediaSourceLocal = hlsMediaSourceFactory.createMediaSource(mediaItem);
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown stream type.");
                }
                player.setMediaSource(mediaSourceLocal);
                player.prepare();
                // The metadata listener is attached only on this path, so ID3 and emsg text is
                // forwarded only for streams started through setStreamUrl.
                registerID3Events();
                player.setPlayWhenReady(true);
                streamRequested = true;
                });
            }
        });
    }

    public void setSurface(Object surface) {
        // If rendering objects already exist, the argument is not used and their stored surface
        // object is applied. A new RenderingObjects wrapping the argument is made only when none
        // exist.
        if (renderingObjects == null) {
            renderingObjects = new RenderingObjects(surface, null);
        }
        if (hasPlayer()) {
            Object surfaceObject = renderingObjects.surfaceObject;
            if (surfaceObject != null) {
                // Surface kinds are tried as TextureView, SurfaceView, then Surface. Any other
                // object attaches nothing, but scaling mode 1 is still set.
                if (surfaceObject instanceof TextureView) {
                    player.setVideoTextureView((TextureView) surfaceObject);
                } else if (surfaceObject instanceof SurfaceView) {
                    player.setVideoSurfaceView((SurfaceView) surfaceObject);
                } else if (surfaceObject instanceof Surface) {
                    player.setVideoSurface((Surface) surfaceObject);
                }
                player.setVideoScalingMode(1);
            } else {
                // A null surface object detaches output through clearVideoSurface().
                player.clearVideoSurface();
            }
        }
    }

    @Override
    public void setVolume(int vol) {
        // Negative values are ignored. The volume changes only when a player exists, and both the
        // system stream volume and the player's device volume are set.
        if (vol < 0) return;
        if (player != null) {
            CoreUtilsBase.updateVolume(audioManager, vol);
            player.setDeviceVolume(vol);
        }
    }

    @Override
    public void share() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Share clicked ");
    }

    @Override
    public void showFullscreen() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Fullscreen clicked ");
    }

    @Override
    public void stop() {
        // The flag is raised before the ad is destroyed, so callbacks triggered by that teardown
        // are ignored.
        isPlayerStopping = true;
        if (imaAdHost != null) imaAdHost.destroyAdIfRunning();
        destroyPlayer();
    }

    public void stopPlayer() {
        // This runs inside destroyCorePlayer's posted runnable. It empties the queue when external
        // ads are in use, detaches listeners and every video output, and stops the player without
        // releasing it.
        if (!ConfigLoader.get().getPlayerConfig().useInternalAds)
            clearQueue();
        if (player != null) {
            addRemoveListeners(false);
            player.clearVideoSurface();
            player.setVideoSurface(null);
            player.setVideoTextureView(null);
            player.setPlayWhenReady(false);
            player.stop();
        }
    }

    @Override
    public boolean switchToLive() {
        return (switchMedia(false));
    }

    @Override
    public boolean switchToSecondary() {
        return (switchMedia(true));
    }

    @Override
    public void updateChapterPlayback(String chapterID) {
        // Seeks to the chapter's start time in milliseconds when the current stream has a chapter
        // with that id.
        Stream stream = ConfigLoader.get().getStream(getCurrent().getId());
        if (stream.hasChapters(chapterID)) {
            Chapters chapters = stream.getChapterById(chapterID);
            if (player != null)
                player.seekTo(chapters.getStInMIllis());
        }
    }

    @Override
    public void playMedia(MediaConfig[] mediaConfig, RenderingObjects renderingObjects, Pair<?, ?> pos, IMediaStatus stateListener) {
        @SuppressWarnings("unchecked") Pair<Integer, Long> position = (Pair<Integer, Long>) pos;
        // Each call starts with a new ImaAdHost, replacing and clearing the previous one.
        ExoPlayerFactory.releaseAdLoader();
        if (imaAdHost != null) imaAdHost.clearResources();
        imaAdHost = new ImaAdHost(CoreUtilsBase.getLastContextUsingReflection());
        imaAdHost.destroyAdIfRunning();
        baseMediaSource = null;

        Stream stream = ConfigLoader.get().getStream(mediaConfig[position.first].getId());
        // A stream with an hurl starts at once and then checks its event status, emitting 48 or 51
        // without pausing. A simulive stream waits for its status and starts only when it is 1.
        // Any other stream starts directly.
        if (stream != null && !TextUtils.isEmpty(stream.getHurl())) {
            autoPlay = this.configResolver.autoPlay();
            initPlayMedia(mediaConfig, renderingObjects, position, stateListener);
            eventManager.getStreamStatus(mediaConfig[position.first].getId(), new IGenericListener() {
                @Override
                public void onLoaded(Object obj, SAException error) {
                    if (obj != null && obj instanceof LiveStatusMDO) {
                        LiveStatusMDO liveStatusMDO = (LiveStatusMDO) obj;
                        if (liveStatusMDO.getEvtstatus() == -1) {
                            invokeEventFromOutside(48);
                        }
                        if (liveStatusMDO.getEvtstatus() == 0) {
                            invokeEventFromOutside(51);
                        }
                    }
                }
            });
        } else if (stream != null && stream.isSimulive()) {
            addListener(stateListener);
            stream.updateLiveStatusForSimulive(new IGenericListener() {
                @Override
                public void onLoaded(Object obj, SAException error) {
                    if (obj != null && obj instanceof LiveStatusMDO) {
                        LiveStatusMDO liveStatusMDO = (LiveStatusMDO) obj;
                        if (liveStatusMDO.getEvtstatus() == -1) {
                            invokeEventFromOutside(48);
                            pause();
                        } else if (liveStatusMDO.getEvtstatus() == 0) {
                            invokeEventFromOutside(51);
                            pause();
                        } else if (liveStatusMDO.getEvtstatus() == 1) {
                            autoPlay = configResolver.autoPlay();
                            initPlayMedia(mediaConfig, renderingObjects, position, stateListener);
                            seekSimulive(stream);
                            play();
                        }
                    }
                }
            });
        } else {
            autoPlay = this.configResolver.autoPlay();
            initPlayMedia(mediaConfig, renderingObjects, position, stateListener);
        }
    }

    /**
     * When playerCallback is set it handles the seek, and the player itself does not move.
     * handleErrorMediaSource goes through this path.
     */
    public void seekTo(int index, long position) {
        if (player != null) {
            if (playerCallback != null) playerCallback.onSeek(index, position);
            else
                player.seekTo(index, position);
        }
    }

    private void playAd(MediaConfig config, RenderingObjects renderingObjects, int where, IMediaStatus mediaStatus, IGenericListener listener, int position) {
        // where is mapped to an ad type: 0 to 1, 1 to 2, -1 to 3 and 2 to 5. Types 1, 2 and 3 can
        // each be switched off in the player config, and then the request ends before isAdWaiting
        // is set.
        int type = 1;
        if (where == 1)
            type = 2;
        else if (where == -1)
            type = 3;
        else if (where == 2)
            type = 5;
        if (!ConfigLoader.get().getPlayerConfig().isPrerollEnabled && type == 1)
            return;
        else if (!ConfigLoader.get().getPlayerConfig().isPostrollEnabled && type == 3)
            return;
        else if (!ConfigLoader.get().getPlayerConfig().isMidrollEnabled && type == 2)
            return;
        if (isPlayerStopping) return;
        configForAd = config;
        isAdWaiting = true;
        // Without autoPlay the ad stays pending: isAdWaiting and configForAd are already set, so
        // playPlayer can start it later through playAd().
        if (!autoPlay) return;
        if (type == 1) {
            Config config1 = ConfigLoader.get().getConfig();
            if (config1 != null) {
                List<AdObject> list = config1.getAds(type, ConfigLoader.get().getPageConfig().getSection());
                if (list.isEmpty()) {
                    list = config1.getAds(type, "default");
                }
                // When the first section (or default) type-1 ad is in deferred mode 1, content
                // resumes and no pre-roll is requested here; onStatus handles the deferred ad
                // later.
                if (list != null && list.size() > 0 && list.get(0).deferredMode == 1) {
                    if (player != null && !player.isPlaying()) {
                        getHandler().post(() -> player.setPlayWhenReady(autoPlay));
                    }
                    return;
                }
            }
        }
        if (imaAdHost != null) {
            imaAdHost.tryToPlayAd(config, renderingObjects, type, where, mediaStatus, attachIAdStatus(config, position, listener));
        }
    }

    public void addAtIndex(MediaConfig mediaConfig, int index) {
        // Inserts the config at index in both lists; a config without a buildable source is
        // skipped.
        MediaSource source = getMediaSource(mediaConfig);
        if (source != null) {
            streams.add(index, mediaConfig);
            mediaSource.addMediaSource(index, source);
        }
    }

    /**
     * Appends the config to both lists; a config without a buildable source is skipped.
     */
    public void addToQueue(MediaConfig mediaConfig) {
        MediaSource source = getMediaSource(mediaConfig);
        if (source != null) {
            streams.add(mediaConfig);
            mediaSource.addMediaSource(source);
        }
    }

    /**
     * Receives the ad and status events that this player gets back from its EventManager;
     * setMediaCallbacks stores it.
     */
    interface MediaCallbacks {
        void onAdStatus(AdsStatus adStatus);

        void onStatus(int mediaEvent, Status status);
    }

    /**
     * onSeek replaces the player's own seek in seekTo(int, long). onUserTextReceived receives ID3
     * user text and emsg payloads as strings.
     */
    public interface SampleVideoPlayerCallback {
        void onSeek(int index, long position);

        void onUserTextReceived(String value);
    }

    /**
     * Receives 200 when a player is available, or 404 when creation produced none.
     */
    public interface IPreparePlayer {
        void result(int code);
    }

    /**
     * Stored by setDAIVideoPlayerCallback.
     */
    public interface DAIVideoPlayerCallback {
        void onSeek(int index, long position);

        void onUserTextReceived(String value);
    }

}
