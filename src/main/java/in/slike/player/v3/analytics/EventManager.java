/*
 * Turns ExoPlayer analytics callbacks for one SLPlayer into numeric media states, kept in a single
 * shared Status object and sent to registered IMediaStatus listeners, to SmartAnalytics and, as
 * journey codes, to KMMCommunication. Most paths go through updateMediaStatus, which refreshes id,
 * duration, position and volume from the player and then calls sendEvt; sendEvt records the state,
 * sends its journey code, and notifies listeners only when the state changes or is 5 or 8. A
 * one-second timer resends state 5 while the player reports state 5, and a separate one-second
 * polling executor re-queries the live-event status URL at a rate set by the config. Ad states go
 * through sendAdData and their own journey mapping. A background HandlerThread, started and
 * stopped with the lifecycle, turns loaded segment names into a delta for the cue repository.
 */
package in.slike.player.v3.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.dravenix.netkit.exception.HttpException;

import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.cues.CueRepository;
import in.slike.player.v3.cues.CueType;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Config;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.KMMCommunication;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.commoncore.ERROR;
import in.slike.player.v3core.commoncore.UAR;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.mdos.CueMDO;
import in.slike.player.v3core.medialoader.utils.Util;
import in.slike.player.v3core.model.RecommendVidData;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.dravenix.netkit.network.NetworkManager;
import com.dravenix.netkit.method.HttpMethod;
import com.dravenix.netkit.request.HttpRequest;
import com.dravenix.netkit.response.HttpResponse;
import com.dravenix.netkit.response.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a LifecycleEventObserver so that pause and destroy can stop the background thread and
 * the one-second timer, and resume can start them again. Listener callbacks arrive on whatever
 * thread the player uses, and many sends are posted to the main looper.
 */
public class EventManager implements LifecycleEventObserver {
   private static final String TAG = "evtmgr";
   private Handler mainHandler, backHandler;
   private Handler mainHandlerforPf;
   private SLPlayer player;
   private static ScheduledExecutorService executor;
   /**
    * Static, so every EventManager instance shares this one timer: startTimer does nothing while
    * any instance's timer exists, and stopTimer on any instance cancels it for all of them.
    */
   private static Timer timer = null;
   private AnalyticsListener eventCollector = null;
   private HandlerThread handlerThread = null;
   /**
    * The one Status object handed to every listener call, so its fields keep changing after
    * onStatus returns. resetEventManager moves it into lastMediaStatus and replaces it with a
    * fresh Status.
    */
   private Status mediaStatus = new Status();
   private Status lastMediaStatus = null;
   private SmartAnalytics smartAnalytics;
   private MediaConfig config;
   /**
    * Copy-on-write, so listeners can be added or removed while main-thread posts and player
    * callbacks loop over the list.
    */
   private CopyOnWriteArrayList<IMediaStatus> arrEvents = new CopyOnWriteArrayList<>();
   private LifecycleOwner lifecycleOwner = null;
   /**
    * nfpSent and playedSent let states 41 and 40 go out at most once until resetNFPAndPlayed
    * clears them, which happens on state 1 and on replay. isTimerEnabled gates startTimer.
    * isPollingTimerEnabled is paired with pollingExecutor.
    */
   private boolean nfpSent = false, playedSent = false, isTimerEnabled = true, isPollingTimerEnabled = false;
   /**
    * manifestLoaded, renderFirstFrame and mediaStarted mark the first segment load, the first
    * rendered frame and the first state 5. State 1 in sendJourneyStatus resets them, and so does
    * sendReplayEvent. manifestReq gates the state 1 sent by updateRequest.
    */
   private boolean manifestLoaded = false, manifestReq = false, renderFirstFrame = false, mediaStarted = false;
   /**
    * Wall-clock start marks in milliseconds. loadTime is set on state 1, on replay and after the
    * first segment load, and the elapsed time is sent as pfm or pfM. loadTimeAd does the same for
    * the ad load codes.
    */
   private long loadTime = 0, loadTimeAd = 0;
   private long mediaProgress = 0;
   private boolean mediaLoaded = false;
   /**
    * Each quartile flag makes its journey code go out at most once while it is set.
    */
   private boolean quartileOneSent = false;
   private boolean quartileTwoSent = false;
   private boolean quartileThreeSent = false;
   /**
    * Counts state 5 ticks since the last state 1, 12, 14 or 16. getPlayingPercentage treats each
    * tick as one second of play.
    */
   private long totalDuration = 0;
   private CueRepository cueRepository = null;
   /**
    * Stays -10 until sendStatus sees its first state 1. Until then, state 8 is not passed on to
    * SmartAnalytics.
    */
   private int mediaRequestState = -10;
   /**
    * The last state that sendEvt finished with, or -10 before any. The player callbacks compare
    * against it to suppress states.
    */
   private int lastState = -10;
   private long lastKnownPlaybackPercent = -1;
   /**
    * The window index seen on the last position discontinuity. -1 means none since the last reset
    * or completion, which lets the replay check match any window.
    */
   private int currentWindowIndex = -1;
   private int lastPlaybackState;
   private long lastDuration;
   /**
    * timerCounter and parentCallbackCounter go up by one on each polling tick. timerCounter is
    * reset after each status query. parentCallbackCounter is reset when "Event not started" is
    * sent or clearListeners runs.
    */
   private int timerCounter = 0;
   private int parentCallbackCounter = 0;
   /**
    * The polling divisor, taken from the config's hIntervArray by the live status. At 0, polling
    * ticks never query.
    */
   private int second = 0;
   private static ScheduledExecutorService pollingExecutor;
   /**
    * Keeps at most one live-status request in flight. It is set before the request and cleared in
    * both the success and the error callback.
    */
   private AtomicBoolean lock = new AtomicBoolean();

   /**
    * Static single timers for the pfM (timerPf) and ad (timerPfAd) countdowns. Once created, each
    * stays non-null until its stop method clears it, even after its task cancels itself.
    */
   private static Timer timerPf;

   private static Timer timerPfAd;

   private ConfigResolver resolver = ConfigResolver.get();

   /**
    * Adding first removes the collector from this player, so repeated calls never register it
    * twice, and then restarts the background thread and the timer. Removing stops both.
    */
   public void addRemoveListeners(ExoPlayer exoPlayer, boolean isAdd) {
      if (exoPlayer == null) return;
      if (isAdd) {
         addRemoveListeners(exoPlayer, false);
         exoPlayer.addAnalyticsListener(eventCollector);
         startStopThread(true);
      } else {
         exoPlayer.removeAnalyticsListener(eventCollector);
         startStopThread(false);
      }
   }

   public EventManager(SLPlayer player) {
      this(player, null);
   }

   /**
    * Observes the lifecycle only when an owner is given. The thread and timer start before the
    * collector is built. SmartAnalytics gets true when the config's getGaID() is not empty.
    */
   public EventManager(SLPlayer player, LifecycleOwner lifecycleOwner) {
      this.player = player;
      this.lifecycleOwner = lifecycleOwner;

      if (lifecycleOwner != null) {
         lifecycleOwner.getLifecycle().addObserver(this);
      }

      startStopThread(true);
      createEventCollector();
      if (smartAnalytics == null)
         smartAnalytics = new SmartAnalytics(!android.text.TextUtils.isEmpty(ConfigLoader.get().getConfig().getGaID()));

   }

   /**
    * Builds the AnalyticsListener once and reuses it in later calls. Only callbacks with bodies
    * produce states; the empty overrides ignore their events.
    */
   private void createEventCollector() {
      if (eventCollector == null)
         eventCollector = new AnalyticsListener() {
            @Override
            public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {

            }

            @Override
            public void onPlaybackStateChanged(EventTime eventTime, int state) {
               // Only the first entry into STATE_ENDED counts, because lastPlaybackState is
               // updated at the end of every call. If the player has no next item, it sends 14,
               // asks the player to complete the media, and in that callback sends 12, plus 15 if
               // there is still no next item.
               if (state == Player.STATE_ENDED && lastPlaybackState != Player.STATE_ENDED) {
                  final Player p = (Player) player.getPlayer();
                  // Runs only when there is no next item (-1). The same check is repeated after completion,
                  // because the player may have moved on by then.
                  if (p.getNextMediaItemIndex() == -1) {
                     if (mediaStatus != null) {
                        // A current state of 12 or 15 means completion has already been handled
                        // for this item, so 14 is not sent again.
                        if (mediaStatus.currentState != 12 && mediaStatus.currentState != 15) {
                           updateMediaStatus(14);
                           player.onMediaCompleted((playables, status) -> {
                              updateMediaStatus(12);
                              if (p.getNextMediaItemIndex() == -1) {
                                 updateMediaStatus(15);
                                 currentWindowIndex = -1;
                              }
                           });
                        }

                     }
                  }
               } else if (state == Player.STATE_BUFFERING) {
                  // Buffering maps to 8. sendEvt forwards 8 to listeners even when it repeats.
                  updateMediaStatus(8);

               }
               lastPlaybackState = state;
            }

            @Override
            public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
               if (playWhenReady) {
                  // playWhenReady sends 4 unless the current state is already 5 or 7.
                  if (mediaStatus.currentState != 5 && mediaStatus.currentState != 7) {
                     updateMediaStatus(4);
                  }
               }
            }

            @Override
            public void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

               // A replay is taken as a jump to under 200 ms after READY or ENDED, with a reason
               // other than auto transition, on the same window or when none is recorded. Example:
               // the user seeks to 0 after the end of window 0. ENDED, position 0, reason SEEK and
               // window 0 equal to 0 all hold, so replay sends 13, and then updateRequest sends 1
               // and 2.
               if ((lastPlaybackState == Player.STATE_READY || lastPlaybackState == Player.STATE_ENDED)
                 && player.getPosition() < 200 && reason != Player.DISCONTINUITY_REASON_AUTO_TRANSITION
                 && (currentWindowIndex == -1 || currentWindowIndex == eventTime.windowIndex)
              ) {

                  sendReplayEvent();
                  updateRequest();

               } else {
                  // Otherwise, the first auto or seek discontinuity on window 0 with no window
                  // recorded makes lastMediaStatus hold the same Status object as mediaStatus. Any
                  // other seek records state 11.
                  if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || reason == Player.DISCONTINUITY_REASON_SEEK) {
                     if (currentWindowIndex == -1 && eventTime.windowIndex == 0) {
                        lastMediaStatus = mediaStatus;
                     } else if (reason == Player.DISCONTINUITY_REASON_SEEK)
                        updateMediaStatus(11);
                  }
               }
               // Recorded after both branches, so the next discontinuity compares against this
               // window.
               currentWindowIndex = eventTime.windowIndex;

            }

            @Override
            public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {

            }

            @Override
            public void onTracksChanged(EventTime eventTime, Tracks tracks) {

            }

            @Override
            public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

               // The first load whose URI ends in "ts" or "mp4" is taken as the first media
               // segment. The elapsed time since loadTime goes out as pfm with code 1000. The
               // loadTime clock restarts so that pfM at first frame measures only
               // segment-to-frame, and the pfM countdown starts.
               if (!manifestLoaded) {
                  if (loadEventInfo.uri.toString().endsWith("ts") || loadEventInfo.uri.toString().endsWith("mp4")) {
                     manifestLoaded = true;

                     String[] arrURL = loadEventInfo.uri.toString().split("/");

                     // The second-to-last path part, for example "b" for ".../a/b/seg1.ts", is
                     // reported as tsf with code 1100, together with the track bitrate when a
                     // format is known.
                     String tsURL = arrURL[arrURL.length - 2];
                     String pfmtime = String.valueOf((System.currentTimeMillis() - loadTime));
                     HashMap<String, String> map = new HashMap<>();
                     map.put("pfm", pfmtime);
                     KMMCommunication.sendMediaStatus(1000);
                     KMMCommunication.setHashmapData(map);

                     loadTime = System.currentTimeMillis();

                     loadTimer("pfM");

                     map = new HashMap<>();

                     if (mediaLoadData.trackFormat != null)
                        map.put("sbr", String.valueOf(mediaLoadData.trackFormat.bitrate));
                     map.put("tsf", tsURL);
                     sendMediaStatus(1100, map);

                     // Audio-only media also sends 1200 here, the code that onRenderedFirstFrame
                     // sends for video.
                     if (mediaStatus.isAudio == 1) {
                        sendMediaStatus(1200);
                     }
                  }
               }

            }

            @Override
            public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
               // Every completed load goes to SmartAnalytics. Loads whose last path segment is
               // null or contains "-" get a cue delta computed on the background thread. That step
               // is skipped when the thread is stopped, and the null-segment case is dropped again
               // inside the post.
               if (loadEventInfo != null && loadEventInfo.uri != null) {
                  calculateTsData(loadEventInfo);

                  if (loadEventInfo.uri.getLastPathSegment() == null || loadEventInfo.uri.getLastPathSegment() != null && loadEventInfo.uri.getLastPathSegment().contains("-")) {
                     // the background thread is stopped while the lifecycle is paused
                     if (backHandler == null) return;
                     // Pending delta posts are dropped, so only the latest loaded segment is
                     // computed.
                     backHandler.removeCallbacksAndMessages(null);
                     final Player p = (Player) player.getPlayer();
                     if (p == null) return;
                     // ExoPlayer must be accessed from its application thread, so duration and
                     // position are read here and passed into the background task.
                     final long dur = p.getDuration();
                     final long pos = p.getCurrentPosition();

                     backHandler.post(() -> {
                        if (loadEventInfo.uri.getLastPathSegment() != null)
                           checkAndUpdateDelta(loadEventInfo.uri.getLastPathSegment(), pos, dur);
                     });
                  }

               }
            }

            @Override
            public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

            }

            @Override
            public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {

            }

            @Override
            public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {

               // Handled once per load cycle. It stops the pfM countdown, sends the time since
               // loadTime as pfM with code 1200, and sends state 42 directly through sendEvt.
               // Because updateMediaStatus is skipped, position and duration are not refreshed.
               if (!renderFirstFrame) {
                  stopLoadTimer();
                  renderFirstFrame = true;
                  String pfM = String.valueOf(System.currentTimeMillis() - loadTime);
                  loadTime = 0;

                  HashMap<String, String> map = new HashMap<>();
                  map.put("pfM", pfM);
                  KMMCommunication.sendMediaStatus(1200);
                  KMMCommunication.setHashmapData(map);

                  sendEvt(42);

               }

            }

            @Override
            public void onAvailableCommandsChanged(EventTime eventTime, Player.Commands availableCommands) {

            }

            @Override
            public void onLoadingChanged(EventTime eventTime, boolean isLoading) {

            }

            @Override
            public void onPlayerError(EventTime eventTime, PlaybackException error) {
            }

            @Override
            public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {

            }

            @Override
            public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {

            }

            @Override
            public void onTimelineChanged(EventTime eventTime, int reason) {

            }

            @Override
            public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {

            }

            @Override
            public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {


            }

            @Override
            public void onEvents(Player player, Events events) {

            }

            @Override
            public void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
               // An automatic move to the next item sends 14, and 12 when the player's completion
               // callback fires. With autoPlayList off, the player is paused and the return skips
               // the 1 and 2 below.
               if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                  updateMediaStatus(14);

                  player.onMediaCompleted((playables, status) -> updateMediaStatus(12));

                  if (!resolver.autoPlayList()) {
                     player.pause();
                     return;
                  }

               } else if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
                  // A repeat transition is treated as a replay, sending 13 and resetting the
                  // once-per-load flags.
                  sendReplayEvent();
               } else if (mediaItem != null && (reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK
                 || reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) && lastMediaStatus != null && !TextUtils.isEmpty(lastMediaStatus.id) && lastPlaybackState != Player.STATE_ENDED) {
                  // A seek or playlist change to a media id other than the previous status's id,
                  // while not ended, reports a user exit for the previous item without changing
                  // the current state.
                  if (!mediaItem.mediaId.equalsIgnoreCase(lastMediaStatus.id)) {
                     sendUserExitDirect();
                  }

               }
               // Every path that does not return marks a new request and load with 1 and 2, except
               // when the last state was 7 or 5.
               if (lastState != 7 && lastState != 5) {
                  updateMediaStatus(1);
                  updateMediaStatus(2);
               }

            }

            @Override
            public void onMetadata(EventTime eventTime, Metadata metadata) {


            }

            @Override
            public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
               // Play and pause changes are ignored after 17, 15 or 14. Otherwise playing sends 6,
               // and stopping sends 7 except after 8, 4 or 11.
               if (lastState == 17 || lastState == 15 || lastState == 14)
                  return;

               if (isPlaying) {
                  updateMediaStatus(6);
               } else if (lastState != 8 && lastState != 4 && lastState != 11)
                  updateMediaStatus(7);
            }

            @Override
            public void onCues(EventTime eventTime, CueGroup cueGroup) {

            }

            @Override
            public void onCues(EventTime eventTime, List<Cue> cues) {
               // Only the List<Cue> overload forwards cues, and only non-empty lists with a cue
               // repository present. The CueGroup overload does nothing.
               if (cues != null && cues.size() > 0 && cueRepository != null) {
                  cueRepository.onCueData(cues);
               }
            }


            @Override
            public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {


            }

            public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {


            }

            @Override
            public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {


            }

            @Override
            public void onVideoDecoderReleased(EventTime eventTime, String decoderName) {


            }

            @Override
            public void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo) {


            }

            @Override
            public void onDeviceVolumeChanged(EventTime eventTime, int volume, boolean muted) {


            }

            @Override
            public void onDrmSessionAcquired(EventTime eventTime) {


            }

            @Override
            public void onDrmSessionManagerError(EventTime eventTime, Exception error) {


            }

            @Override
            public void onDrmSessionReleased(EventTime eventTime) {


            }

            @Override
            public void onPositionDiscontinuity(EventTime eventTime, int reason) {


            }

            public void onSeekProcessed(EventTime eventTime) {


            }

            @Override
            public void onSeekStarted(EventTime eventTime) {
               // Seek start sends 10. sendData drops 10, so it reaches listeners and the journey
               // but not SmartAnalytics.
               updateMediaStatus(10);
            }

            @Override
            public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {

            }

            @Override
            public void onVideoInputFormatChanged(EventTime eventTime, Format format) {


            }

            @Override
            public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {

            }

            @Override
            public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
               // Only this deprecated overload reports size. The VideoSize overload is empty.
               sendVideoSize(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }

            @Override
            public void onVolumeChanged(EventTime eventTime, float volume) {
                 sendVolumeChange(volume);
            }

            @Override
            public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {


            }

            @Override
            public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {


            }

            @Override
            public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {


            }

            @Override
            public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {


            }

            @Override
            public void onVideoCodecError(EventTime eventTime, Exception videoCodecError) {


            }

            @Override
            public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {


            }

            @Override
            public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {


            }

            @Override
            public void onAudioCodecError(EventTime eventTime, Exception audioCodecError) {


            }

            @Override
            public void onAudioDecoderReleased(EventTime eventTime, String decoderName) {


            }

            @Override
            public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {


            }

            @Override
            public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {


            }

            @Override
            public void onDrmKeysLoaded(EventTime eventTime) {

            }

            @Override
            public void onDrmKeysRestored(EventTime eventTime) {

            }

            @Override
            public void onDrmKeysRemoved(EventTime eventTime) {


            }

            @Override
            public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {


            }

            @Override
            public void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {

            }

            public void onPlaylistMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {

            }

            public void onSeekBackIncrementChanged(EventTime eventTime, long seekBackIncrementMs) {

            }

            public void onSeekForwardIncrementChanged(EventTime eventTime, long seekForwardIncrementMs) {

            }

            public void onMaxSeekToPreviousPositionChanged(EventTime eventTime, long maxSeekToPreviousPositionMs) {

            }

            @Override
            public void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters trackSelectionParameters) {

            }

            @Override
            public void onPlayerErrorChanged(EventTime eventTime, PlaybackException error) {

            }

            @Override
            public void onPlayerReleased(EventTime eventTime) {

            }

            @Override
            public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
               // Stores the surface size in the global player config, with area as width times
               // height, for example 1080 by 608 gives 656640.
               ConfigLoader.get().getPlayerConfig().setPlayer_width(width);
               ConfigLoader.get().getPlayerConfig().setPlayer_height(height);
               ConfigLoader.get().getPlayerConfig().setPlayer_area(width * height);

            }

            @Override
            public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {

            }



            @Override
            public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {

            }

            @Override
            public void onAudioSinkError(EventTime eventTime, Exception proxyAudioSink) {

            }
         };
   }

   /**
    * Start creates the HandlerThread only once but always restarts the timer, by stopping it
    * first. Stop cancels the timer, drops pending background posts and quits the thread safely,
    * leaving backHandler null, which onLoadCompleted checks.
    */
   private void startStopThread(boolean start) {
      if (start) {
         if (handlerThread == null) {
            handlerThread = new HandlerThread(getClass().getSimpleName());
            handlerThread.start();
            backHandler = new Handler(handlerThread.getLooper());
         }
         stopTimer();
         startTimer();
      } else {
         stopTimer();
         if (backHandler != null) {
            backHandler.removeCallbacksAndMessages(null);
            backHandler = null;
         }

         if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
         }


      }
   }

   /**
    * Runs only when no shared timer exists and timing is enabled. The first run is immediate and
    * the rest come every 1000 ms. TimerTask runs on the Timer's own thread, which is why
    * timerHandler posts to the main looper.
    */
   private void startTimer() {
      if (timer == null && isTimerEnabled) {
         if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
         timer = new Timer();
         timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                 timerHandler();
            }
         }, 0, 1000);
      }
   }

   private void stopTimer() {
      if (timer != null) {
         // mainHandler is shared with the polling handler, so this also drops any pending polling
         // posts.
         if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
         timer.cancel();
         timer = null;
      }
   }

   public void addListener(IMediaStatus listener) {
      if (listener == null) return;
      // addIfAbsent keeps a listener from being registered twice, so each callback reaches it
      // once.
      this.arrEvents.addIfAbsent(listener);
      arrEvents.removeAll(Collections.singleton(null));
   }

   public boolean addListener(IMediaStatus listener, String key) {
      if (listener == null) return false;
      // Returns true only when the listener was not already registered.
      boolean isAdded = arrEvents.addIfAbsent(listener);
      arrEvents.removeAll(Collections.singleton(null));
      return isAdded;
   }


   /**
    * Drops all listeners, stops the status timer and polling, and destroys the cue repository. It
    * also zeroes the polling counters and divisor, so a later live status starts counting from
    * scratch.
    */
   public void clearListeners() {
      arrEvents.clear();
      stopTimer();

      if (cueRepository != null)
         cueRepository.destroy();
      cueRepository = null;
      second = 0;
      timerCounter = 0;
      stopPollingTimer();
      parentCallbackCounter = 0;
   }

   public CueRepository getCueRepository() {
      return this.cueRepository;
   }

   /**
    * Runs the full updateMediaStatus path, so outside callers get the same gating and once-only
    * events as player callbacks.
    */
   public void invokeEventFromOutside(int state) {
      updateMediaStatus(state);
   }

   public void invokeAdEventFromOutside(MediaConfig config, AdsStatus status) {
      sendAdData(config, status.currentState, status);
   }

   public void invokeErrorFromOutside(MediaConfig config, SAException error) {
      sendError(config, error);
   }

   /**
    * With listeners, one error is sent to all of them, with the message taken through the first.
    * With none, a single error is sent with strings from the last context. No network is reported
    * with code 409 in both cases.
    */
   public void sendNonHandledError(MediaConfig conf, PlaybackException e, String tsURL) {

      int len = arrEvents.size(), eventIndex;
      if (len > 0) {
         for (eventIndex = 0; eventIndex < len; eventIndex++) {
            IMediaStatus listener = arrEvents.get(eventIndex);
            if (!CoreUtilsBase.isNetworkAvailable(CoreUtilsBase.getLastContextUsingReflection())) {
               sendError(conf, new SAException(CoreUtilsBase.getMsg(listener, R.string.slk_no_internet), 409, conf.getURL()));
            } else {
               if (mediaStatus != null)
                  mediaStatus.id = conf.getId();
               // The remote-error message carries the error code name, the segment URL given by
               // the caller and getSSID for the media id. The text shown comes from the first
               // listener through getMsg.
               String msg = "codename=" + e.getErrorCodeName() + ", tsURL=" + tsURL + ", ss=" + CoreUtilsBase.getSSID(conf.getId(), false);
               sendError(conf, new SAException(CoreUtilsBase.getMsg(listener, R.string.exo_remote_error), e.errorCode, msg));
            }
            break; // sendError tells every listener: one error, in the first listener's words
         }
      } else {
         if (!CoreUtilsBase.isNetworkAvailable(CoreUtilsBase.getLastContextUsingReflection())) {
            sendError(conf, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_no_internet), 409));
         } else {
            if (mediaStatus != null)
               mediaStatus.id = conf.getId();
            sendError(conf, new SAException(CoreUtilsBase.getLastContextUsingReflection().getString(R.string.exo_src_error), e.errorCode));
         }
      }
   }

   public void sendRecommendData(ArrayList<RecommendVidData> list)
   {
      // Posted to the main looper, so listeners receive recommendations on the main thread
      // whatever thread calls this.
      new Handler(Looper.getMainLooper()).post(() -> {
         if (arrEvents.isEmpty()) return;

         int len = arrEvents.size(), eventIndex;
         for (eventIndex = 0; eventIndex < len; eventIndex++) {
            IMediaStatus listener = arrEvents.get(eventIndex);

            if (listener != null)
               listener.recommendData(list);
         }
      });
   }

   public Status getLastStatus() {
      // Returns the live Status object, which later updates keep changing.
      return mediaStatus;
   }

   /**
    * Queries the live-event status only when all of these hold: the network is up, a config
    * exists, a media id is known, event-status handling is enabled, the URL is valid and the
    * stream's isLive is not 0. A non-empty id also becomes the current status id. Any exception
    * before the request triggers a player retry.
    */
   public void getStreamStatus(String id, IGenericListener iGenericListener) {
      try {
         if (!CoreUtilsBase.isNetworkAvailable(CoreUtilsBase.getLastContextUsingReflection())) return;
         Config config = ConfigLoader.get().getConfig();

         if (!TextUtils.isEmpty(id)) {
            mediaStatus.id = id;
         }

         if (config == null || TextUtils.isEmpty(mediaStatus.id)) return;
         if (!config.isEnableEvtStatHandling()) return;

         String hurl = getHurl(mediaStatus.id);

         if (TextUtils.isEmpty(hurl)) return;
         if (!URLUtil.isValidUrl(hurl)) return;

         Stream stream = ConfigLoader.get().getStream(mediaStatus.id);

         if (stream != null && stream.getIsLive() != 0) {
            // The request key is the MD5 of the status URL. Any earlier request under that key is
            // cancelled before the lock is taken.
            String reqId = Util.getMD5(hurl);

            if (lock.get()) return;
            lock.set(true);

            NetworkManager.INSTANCE.getClient().cancelRequest(reqId);

            HttpRequest request = new HttpRequest(hurl, HttpMethod.GET);
            NetworkManager.INSTANCE.getClient().register(request.getId(), 1);

            request.execute(new ResponseCallback() {
               @Override
               public void onError(HttpException exception) {
                  lock.set(false);
                  LiveStatusMDO liveStatusMDO = new LiveStatusMDO(2, 0);
                  liveStatusMDO.setMsg("Unexpected error");

                  callBackToParent(liveStatusMDO, ParentCallbackType.LIVE_STATUS);
               }

               @Override
               public void onSuccess(HttpResponse response) {
                  lock.set(false);
                  if (response == null || TextUtils.isEmpty(response.getBody())) {
                     return;
                  }

                  // Missing evtstatus parses as 1 and invalid JSON gives null, which is ignored.
                  // The listener passed in is told about every parsed status, including
                  // unrecognised values.
                  LiveStatusMDO liveStatusMDO = parseJSONResponse(response.getBody());
                  if (liveStatusMDO != null) {
                     int liveHVal = 0;

                     // Index 3 sets the message threshold only when the array has more than three
                     // entries. At 0, no "not started" or "paused" message is sent.
                     if (config.gethIntervArray().length > 3)
                        liveHVal = config.gethIntervArray()[3];


                     // Status -1 polls with divisor hIntervArray[0] and sends state 48. The
                     // message needs parentCallbackCounter / liveHVal > 1 under integer division.
                     // With liveHVal 10, a counter of 25 gives 2 and the message is sent, with the
                     // counter reset, while 15 gives 1 and nothing is sent.
                     if (liveStatusMDO.getEvtstatus() == -1) {

                        second = config.gethIntervArray()[0];
                        if (parentCallbackCounter != 0 && liveHVal != 0 && parentCallbackCounter / liveHVal > 1) {
                           liveStatusMDO.setMsg("Event not started");

                           callBackToParent(liveStatusMDO, ParentCallbackType.LIVE_STATUS);
                           parentCallbackCounter = 0;
                        }

                        stream.setLiveStatusMDO(liveStatusMDO);
                        invokeEventFromOutside(48);

                        startPollingTimer();


                     } else if (liveStatusMDO.getEvtstatus() == 0) {

                        second = 0; //stop polling

                        liveStatusMDO.setMsg("Event ended");

                        callBackToParent(liveStatusMDO, ParentCallbackType.LIVE_STATUS);

                        stopPollingTimer();

                        stream.setLiveStatusMDO(liveStatusMDO);

                        if (player != null) {
                           player.pause();
                        }
                        invokeEventFromOutside(51);


                     } else if (liveStatusMDO.getEvtstatus() == 1) {

                        second = 0;

                        retry();

                        stream.setLiveStatusMDO(liveStatusMDO);
                        invokeEventFromOutside(49);


                     } else if (liveStatusMDO.getEvtstatus() == 2) {
                        second = config.gethIntervArray()[2];

                        if (liveHVal != 0 && parentCallbackCounter / liveHVal > 1 && parentCallbackCounter != 0) {
                           liveStatusMDO.setMsg("Event paused");
                           callBackToParent(liveStatusMDO, ParentCallbackType.LIVE_STATUS);
                        }
                        startPollingTimer();

                        stream.setLiveStatusMDO(liveStatusMDO);
                        invokeEventFromOutside(50);

                     }
                     if(iGenericListener != null)
                     {
                        iGenericListener.onLoaded(liveStatusMDO,null);
                     }
                  }
               }
            });

         }
      } catch (Exception ignore) {
         retry();
      }
   }

   /**
    * Missing fields default to evtstatus 1 and evttime 0. Malformed JSON returns null.
    */
   private LiveStatusMDO parseJSONResponse(String response) {
      try {
         JSONObject object = new JSONObject(response);
         return new LiveStatusMDO(object.optInt("evtstatus", 1), object.optLong("evttime", 0));
      } catch (JSONException e) {
         e.printStackTrace();
         return null;
      }
   }


   /**
    * Both handled types wrap the object in a one-element list and send it through sendCue, so
    * listeners' onCues receive LiveStatusMDO objects as well as cues. OTHER sends nothing.
    */
   private void callBackToParent(Object o, ParentCallbackType type) {


      if (type == ParentCallbackType.CUE_POINT) {
         if (o instanceof CueMDO || o instanceof Cue) {
            ArrayList<Object> arrData = new ArrayList<>();
            arrData.add(o);
            sendCue(arrData);
         }
      } else if (type == ParentCallbackType.LIVE_STATUS) {
         if (o instanceof LiveStatusMDO) {
            ArrayList<Object> arrData = new ArrayList<>();
            arrData.add(o);
            sendCue(arrData);
         }

      }

   }

   /**
    * Creates at most one single-thread scheduled executor, stored statically. The first tick is
    * immediate and later ones come every 1000 ms.
    */
   private void startPollingTimer() {
      if (pollingExecutor != null || isPollingTimerEnabled) return;
      if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());

      pollingExecutor = Executors.newScheduledThreadPool(1);
      pollingExecutor.scheduleAtFixedRate(() -> pollingTimerHandler(), 0, 1000, TimeUnit.MILLISECONDS);
      isPollingTimerEnabled = true;
   }

   private void stopPollingTimer() {
      // shutdownNow interrupts the polling thread, and the main-handler posts are cleared as well,
      // so no tick already queued runs afterward.
      if (pollingExecutor != null) {
         if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
         pollingExecutor.shutdownNow();

         pollingExecutor = null;
         isPollingTimerEnabled = false;

      }
   }


   /**
    * Each tick posts to the main looper so the counters and the status query all run on one
    * thread.
    */
   private void pollingTimerHandler() {
      if (player == null) return;
      if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());


      mainHandler.post(() -> {
         if (player == null) return;
         timerCounter++;
         parentCallbackCounter++;

         // Queries once timerCounter / second exceeds 1. With second 5, tick 9 gives 1 and tick 10
         // gives 2, so a query goes out every 10 ticks, about twice the configured number of
         // seconds.
         if (second != 0 && timerCounter / second > 1) {
            getStreamStatus(mediaStatus.id, null); //calls only for live stream, from the polling timer.
            timerCounter = 0;
         }
      });
   }

   private void retry() {
      if (player != null)
         player.retry();
   }

   public void enableTimer(boolean isEnable) {
      isTimerEnabled = isEnable;
   }

   /**
    * While the player reports state 5, resends 5 each second, which drives the progress, quartile
    * and played events, and checks cue backup polling. Any other player state stops the timer
    * until the next updateMediaStatus restarts it.
    */
   private void timerHandler() {
      if (player == null) return;
      if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());

      mainHandler.post(() -> {
         if (player == null) return;
         if (player.getState() == 5) {
            updateMediaStatus(5);
            handleCues(mediaStatus.id);
         } else
            stopTimer();
      });
   }

   /**
    * Subscribes backup cue JSON only when a cue repository exists and reports isJSONFree, the
    * config enables backup polling and the stream's isLive is exactly 1.
    */
   private void handleCues(String id) {
      if (TextUtils.isEmpty(id)) return;

      Config config = ConfigLoader.get().getConfig();
      if (config == null) return;
      boolean isLive = false;
      Stream stream = ConfigLoader.get().getStream(id);
      isLive = stream != null && stream.getIsLive() == 1;

      if (cueRepository != null && cueRepository.isJSONFree())
         if (config.isEnableCueBackupPoll() && isLive) {
            cueRepository.subscribeJsonData(getVideoURL(), stream.getEvtUrl());
         }

   }

   private void updateMediaStatus(int mediaStatus) {
      // -10 returns at once, so getStatus's call to it changes nothing.
      if (mediaStatus == -10) return;
      if (this.mediaStatus == null) return;

      if (player == null) return;
      // Called on every state, so a timer stopped by timerHandler or an error restarts with the
      // next state.
      startTimer();
      if (player != null) {
         config = player.getCurrent();

         // 51 and 48 skip the config and id checks and go straight to sendEvt, which also lets
         // them through without a config or id.
         if (mediaStatus == 51 || mediaStatus == 48) {
            sendEvt(mediaStatus);
            return;
         }

         if (config == null || TextUtils.isEmpty(config.getId()))
            return;

         this.mediaStatus.id = config.getId();
         long currentDuration = player.getDuration();

         lastDuration = currentDuration;
         // The player's duration replaces the stored one only when positive and changed, so an
         // unknown duration keeps the last known value.
         if (currentDuration > 0 && currentDuration != this.mediaStatus.duration) {
            this.mediaStatus.duration = currentDuration;
         }
         this.mediaStatus.position = player.getPosition();
         this.mediaStatus.volume = player.getVolume();

         // The first state 5 marks the wall-clock start used by the live played check. playedPerc
         // is position * 100 / duration, capped at 100: 45000 of 60000 ms gives 75.
         if (mediaStatus == 5) {
            if (mediaProgress == 0) mediaProgress = System.currentTimeMillis();
            this.mediaStatus.playedPerc = getPlayerPercentage();
         }

         // A new request re-arms the once-only events and fills the status from the config's
         // stream: source and player type, duration, id and audio flag. A new CueRepository is
         // built only when cues are enabled.
         if (mediaStatus == 1) {
            resetNFPAndPlayed();
            this.mediaStatus.id = config.getId();

            Stream stream = ConfigLoader.get().getStream(config.getId());
            if (stream != null) {
               this.mediaStatus.sourceType = stream.getVideoType(config);
               this.mediaStatus.playerType = player.getPlayerType();
               this.mediaStatus.duration = stream.getDuration();
               this.mediaStatus.id = stream.getId();
               this.mediaStatus.isAudio = stream.getAudioOnly();
               Config config = ConfigLoader.get().getConfig();
               if (config != null && config.isEnableCue()) {
               cueRepository = new CueRepository(CueType.CUEPOINT, stream, new IMediaStatus() {
                  @Override
                  public void onCues(Object mdo) {
                     if (mdo instanceof CueMDO) {

                        callBackToParent(mdo, ParentCallbackType.CUE_POINT);
                     }
                  }
               });
               }
            }

         }

      }

      // Sent before the state itself, so listeners see 41 and then the 5 that crossed 95 percent.
      if (!nfpSent && mediaStatus == 5 && this.mediaStatus.playedPerc > 95) {
         nfpSent = true;
         sendEvt(41);
      }


      // The played event goes out once position exceeds the config's getVideoPlayed value. For
      // live streams with isLive equal to 1, it also goes out once wall time since the first state
      // 5 exceeds that same value.
      if (!playedSent && mediaStatus == 5 && this.mediaStatus.position > ConfigLoader.get().getConfig().getVideoPlayed()) {
         playedSent = true;
         sendEvt(40);
      }

      //for live
      Stream stream = ConfigLoader.get().getStream(this.mediaStatus.id);

      if (stream != null) {
         if (mediaProgress != 0 && !playedSent && mediaStatus == 5 && (System.currentTimeMillis() - mediaProgress > ConfigLoader.get().getConfig().getVideoPlayed()) && stream.getIsLive() == 1) {
            playedSent = true;
            sendEvt(40);
         }

      }

      sendEvt(mediaStatus);
   }

   private void resetNFPAndPlayed() {
      playedSent = nfpSent = false;
   }

   private void calculateTsData(LoadEventInfo loadEvent) {
      if (smartAnalytics != null)
         smartAnalytics.sendTsData(loadEvent);

   }

   private void updateRequest() {
      if (!manifestReq) {
         updateMediaStatus(1);
         mediaLoaded = false;
         manifestReq = true;
      }

      if (!mediaLoaded) {
         updateMediaStatus(2);
         mediaLoaded = true;
      }
   }

   /**
    * Without a config, only 48 and 51 pass. Without a media id, only 18, 19, 48 and 51 pass. Every
    * state that passes is written to the status and sent to the journey, even a repeat.
    */
   private void sendEvt(int state) {

      if (config == null && 48 != state && 51 != state)
         return;

      if (TextUtils.isEmpty(mediaStatus.id) && state != 18 && state != 19 && state != 48 && state != 51)
         return;

      mediaStatus.currentState = state;
      sendJourneyStatus(state, null);

      // State 6 copies the stream's load time into the status. With no stream it returns here, so
      // lastState stays unchanged and listeners are not told.
      if (state == 6) {
         Stream stream = ConfigLoader.get().getStream(mediaStatus.id);
         if (stream == null) return;

         mediaStatus.mediaDataLoadTime = (int) stream.getLoadTime();
      }

      // Listeners and SmartAnalytics hear a state only when it differs from lastState, or is 8 or
      // 5. For example, a second 7 in a row reaches only the journey.
      if (lastState != mediaStatus.currentState || mediaStatus.currentState == 8 || mediaStatus.currentState == 5) {

         sendStatus(config);

         int len = arrEvents.size(), eventIndex;
         if (arrEvents.isEmpty()) {
            // lastState is updated even with no listeners, so a listener added later does not get
            // the state again.
            lastState = state;
            return;
         }

         for (eventIndex = 0; eventIndex < len; eventIndex++) {
            IMediaStatus listener = arrEvents.get(eventIndex);

            if (listener != null)
               listener.onStatus(mediaStatus.currentState, mediaStatus);

         }

      }


      lastState = state;
   }

   private void sendStatus(MediaConfig config) {
      int currState = mediaStatus.currentState;

      // A first state 1 arms mediaRequestState. Before that, 8 is held back, so buffering before
      // any request is not reported.
      if (currState == -10) return;

      if (currState == 1) {

         mediaRequestState = currState;
      }
      if (mediaRequestState == -10 && currState == 8) {
         return;
      }

      sendData(config, currState);
   }

   public void sendUserExit() {
      // Sends 16 through the full path only when a previous status exists and its state was not 15
      // or 56. sendJourneyStatus also skips 16 right after 15.
      if (lastMediaStatus != null && lastMediaStatus.currentState != 15 && lastMediaStatus.currentState != 56)
         updateMediaStatus(16);
   }

   /**
    * Does not go through sendEvt, so neither mediaStatus.currentState nor lastState changes.
    * SmartAnalytics gets the current state again, and listeners get 16 with lastMediaStatus, the
    * previous item.
    */
   private void sendUserExitDirect() {
      sendStatus(config);

      int len = arrEvents.size(), eventIndex;
      if (arrEvents.isEmpty()) {
         return;
      }

      for (eventIndex = 0; eventIndex < len; eventIndex++) {
         IMediaStatus listener = arrEvents.get(eventIndex);

         if (listener != null)
            listener.onStatus(16, lastMediaStatus);

      }

   }

   public void getStatus(IMediaStatus listener) {
      if (listener != null) {
         new Handler(Looper.getMainLooper()).post(() -> {
            // Posted to the main looper. If the player is gone, the listener gets -10 with a null
            // status.
            updateMediaStatus(-10);
            if (player != null) listener.onStatus(mediaStatus.currentState, mediaStatus);
            else
               listener.onStatus(-10, null);
         });

      }
   }

   private void sendData(MediaConfig config, int state) {

      if (mediaStatus == null) return;

      // -10 and 10 never reach SmartAnalytics from here.
      if (state == -10) return;
      if (state == 10) return;

      if (smartAnalytics != null)
         smartAnalytics.sendAnalyticsData(config, state, mediaStatus);
   }

   /**
    * Counts the replay and clears every once-per-load flag, so pfm, pfM, 1400, 40 and 41 can fire
    * again. The load clock restarts, then 13 is sent.
    */
   public void sendReplayEvent() {
      if (mediaStatus != null)
         mediaStatus.replayCount++;

      manifestReq = false;
      mediaStarted = false;
      manifestLoaded = false;
      renderFirstFrame = false;
      mediaLoaded = false;
      loadTime = System.currentTimeMillis();
      resetNFPAndPlayed();

      updateMediaStatus(13);
   }

   private void sendCue(List<Object> cue) {
      // Posted to the main looper, so cue and live-status lists reach listeners on the main
      // thread.
      new Handler(Looper.getMainLooper()).post(() -> {
         int len = arrEvents.size(), eventIndex;
         if (arrEvents.isEmpty()) return;

         for (eventIndex = 0; eventIndex < len; eventIndex++) {
            IMediaStatus listener = arrEvents.get(eventIndex);
            if (listener != null)
               listener.onCues(cue);

         }
      });
   }


   public void sendMute(boolean isMute) {
      new Handler(Looper.getMainLooper()).post(() -> {

         if (arrEvents.isEmpty()) return;
         int len = arrEvents.size(), eventIndex;
         for (eventIndex = 0; eventIndex < len; eventIndex++) {
            IMediaStatus listener = arrEvents.get(eventIndex);
            if (listener != null)
               listener.onMute(isMute);

         }

      });
   }

   /**
    * Width and height are written to the status on the calling thread right away, while listeners
    * are notified later on the main thread.
    */
   public void sendVideoSize(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      mediaStatus.width = width;
      mediaStatus.height = height;

      new Handler(Looper.getMainLooper()).post(() -> {
         if (arrEvents.isEmpty()) return;
         int len = arrEvents.size(), eventIndex;
         for (eventIndex = 0; eventIndex < len; eventIndex++) {
            IMediaStatus listener = arrEvents.get(eventIndex);
            if (listener != null)
               listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);

         }

      });
   }

   public void sendVolumeChange(float volume) {
      new Handler(Looper.getMainLooper()).post(() -> {
         int len = arrEvents.size(), eventIndex;
         if (arrEvents.isEmpty()) return;

         for (eventIndex = 0; eventIndex < len; eventIndex++) {
            IMediaStatus listener = arrEvents.get(eventIndex);
            if (listener != null)
               listener.onVolumeChanged(volume);


         }
      });
   }


   /**
    * Listeners get every AdsStatus at once on the calling thread, including -10 and 10, before
    * those are filtered out of the journey and SmartAnalytics.
    */
   private void sendAdData(MediaConfig config, int state, AdsStatus adsStatus) {

      if (adsStatus == null) return;

      int len = arrEvents.size(), eventIndex;
      for (eventIndex = 0; eventIndex < len; eventIndex++) {
         IMediaStatus listener = arrEvents.get(eventIndex);
         if (listener != null)
            listener.onAdStatus(adsStatus);

      }

      if (mediaStatus == null) return;
      if (state == -10) return;
      if (state == 10) return;

      sendJourneyStatus(adsStatus);

      if (smartAnalytics != null)
         smartAnalytics.sendAnalyticsData(config, state, mediaStatus, adsStatus);
   }


   /**
    * Everything runs on the main looper: the journey error code, SmartAnalytics with state 9,
    * stopping the timer, then the listeners.
    */
   private void sendError(MediaConfig config, SAException error) {
      new Handler(Looper.getMainLooper()).post(() -> {
         sendJourneyStatus(9, error);
         sendDataError(config, 9, error);

         if (arrEvents.isEmpty()) return;
         int len = arrEvents.size(), eventIndex;
         for (eventIndex = 0; eventIndex < len; eventIndex++) {
            IMediaStatus listener = arrEvents.get(eventIndex);
            if (listener != null)
               listener.onError(error);

         }
      });
   }

   private void sendAdError(int adErrorCode) {
      KMMCommunication.sendAdError(adErrorCode);
   }


   private void sendAdStatus(int adStatusCode) {
      KMMCommunication.sendAdStatus(adStatusCode);
   }

   private void sendAdStatus(int adstCode, HashMap<String, String> map) {
      KMMCommunication.sendAdStatus(adstCode, map);
   }

   private void sendMediaStatus(int stateCode, HashMap<String, String> map) {
      KMMCommunication.sendMediaStatus(stateCode, map);
   }

   private void sendMediaStatus(int stateCode) {
      KMMCommunication.sendMediaStatus(stateCode);
   }

   private void sendDataError(MediaConfig config, int state, SAException error) {
      if (mediaStatus == null) return;
      if (state == -10) return;

      // Reports state 9 to SmartAnalytics and then stops the timer, so no further 5 ticks follow
      // an error until the next state restarts it.
      if (smartAnalytics != null)
         smartAnalytics.sendAnalyticsData(config, state, mediaStatus);

      stopTimer();
   }

   public void removeListener(IMediaStatus listener) {
      if (listener == null) return;
      this.arrEvents.remove(listener);
   }

   /**
    * Keeps the finished status as lastMediaStatus for the user-exit paths and starts a new one.
    * lastState is not reset.
    */
   public void resetEventManager() {
      resetNFPAndPlayed();
      currentWindowIndex = -1;
      lastMediaStatus = mediaStatus;
      mediaStatus = new Status();

   }

   @Override
   public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
      // Pause and destroy stop the thread and the timer, and resume starts them again. Destroy
      // also unregisters this observer. lifecycleOwner is non-null here because registration only
      // happened with one.
      if (event == Lifecycle.Event.ON_PAUSE) {
         startStopThread(false);
      } else if (event == Lifecycle.Event.ON_RESUME) {
         startStopThread(true);
      } else if (event == Lifecycle.Event.ON_DESTROY) {
         startStopThread(false);
         lifecycleOwner.getLifecycle().removeObserver(this);
      }
   }

   public void updateMediaLoadTime(int loadTime) {
      if (mediaStatus != null) mediaStatus.mediaLoadTime = loadTime;
   }

   // the segment name carries a timestamp in seconds between its last '-' and the first '.'
   private void checkAndUpdateDelta(String name, long pos, long dur) {

      // Names without "-" are skipped.
      if (!name.contains("-")) {
         return;
      }
      int lastIndex = name.lastIndexOf("-");
      int idx = name.indexOf(".");


      long delta = 0;

      // Example "chunk-42.ts": the text between the last "-" and the first "." is "42", so 42000
      // ms. With dur 30000 the delta is 42000 - 30000 + 2000 = 14000, and the cue delta becomes
      // 14000 + pos.
      if (lastIndex != -1 && idx != -1) {

         String str = name.substring(lastIndex + 1, idx);

         long tsTimestampMillis = 0;

         try {

            tsTimestampMillis = Long.parseLong(str) * 1000;
            if (player != null) {
               delta = tsTimestampMillis - dur + 2000;
            }

         } catch (NumberFormatException ignore) {
         }

         // A non-numeric or zero timestamp leaves tsTimestampMillis at 0, so the cue delta is not
         // touched.
         if (tsTimestampMillis > 0) {
            if (cueRepository != null)
               cueRepository.setDelta(delta + pos);
         }
      }


   }

   /**
    * Maps media states to KMMCommunication journey codes and keeps the load and quartile counters.
    * It is called for every state sendEvt lets through, before listeners are told.
    */
   private void sendJourneyStatus(int state, SAException error) {
      Stream stream = ConfigLoader.get().getStream(mediaStatus.id);

      if (lastState == 15 && state == 16)
         return;
      // The first 5 after a reset sends 1400. Startup times are written into ConfigLoader only
      // while still 0, measured from getMediaConfReqTime. With autoPlay on, UAR is also set to
      // NOT_REQUIRED.
      if (state == 5 && !mediaStarted) {
         mediaStarted = true;
         HashMap<String, String> map = new HashMap<>();

         if (ConfigLoader.get().getStartupTime() == 0L) {
            ConfigLoader.get().setStartupTime(System.currentTimeMillis() - ConfigLoader.get().getMediaConfReqTime());
            map.put("startup", String.valueOf(ConfigLoader.get().getStartupTime()));
         }

         if (ConfigLoader.get().getVideostartupTime() == 0L) {
            ConfigLoader.get().setVideostartupTime(System.currentTimeMillis() - ConfigLoader.get().getMediaConfReqTime());
            map.put("avstartup", String.valueOf(ConfigLoader.get().getVideostartupTime()));
         }
         if (!resolver.autoPlay()) {
            sendMediaStatus(1400, map);
         } else {
            ConfigLoader.get().setUar(UAR.NOT_REQUIRED.getType());
            sendMediaStatus(1400, map);
         }
      } else if (state == 5) {
         // Later 5 ticks count play seconds for non-live streams, and else-if allows at most one
         // quartile code per tick. With a duration of 120000 ms, tick 30 gives 30 * 100000 /
         // 120000 = 25, so 1600 is sent.
         totalDuration++;

         if (stream != null && stream.getIsLive() != 1) {
            if (!quartileOneSent && getPlayingPercentage() >= 25) {
               sendMediaStatus(1600);
               quartileOneSent = true;

            } else if (!quartileTwoSent && getPlayingPercentage() >= 50) {
               sendMediaStatus(1700);
               quartileTwoSent = true;

            } else if (!quartileThreeSent && getPlayingPercentage() >= 75) {
               sendMediaStatus(1800);
               quartileThreeSent = true;

            }
         }
      } else if (state == 1) {
         // A new request resets the play count and load flags and starts the load clock. Player
         // type 6 sends 900 and other types send 1100.
         totalDuration = 0;
         mediaStarted = false;
         manifestLoaded = false;
         renderFirstFrame = false;
         loadTime = System.currentTimeMillis();

         if (mediaStatus.playerType == 6) {
            sendMediaStatus(900);
         } else
            sendMediaStatus(1100);


      } else if (state == 2) {
         // For player types other than 6, loaded (state 2) stops the pfM countdown and reports the
         // time since the request as pfM with 1200.
         if (mediaStatus.playerType != 6) {
            stopLoadTimer();
            String pfmtime = String.valueOf((System.currentTimeMillis() - loadTime));
            loadTime = 0;

            HashMap<String, String> map = new HashMap<>();
            map.put("pfM", pfmtime);
            KMMCommunication.sendMediaStatus(1200);
            KMMCommunication.setHashmapData(map);
         }
      } else if (state == 40) {
         sendMediaStatus(1500);
      } else if (state == 14) {
         // 14 and 16 stop both countdowns and reset the play count. 16 also reports uex 4, plus
         // the startup time if none was recorded.
         stopLoadTimer();
         stopLoadAdTimer();
         totalDuration = 0;
         sendMediaStatus(1900);
      } else if (state == 12) {
         totalDuration = 0;
         sendMediaStatus(2000);
      } else if (state == 9) {
         // error is the SAException that sendError passes in with state 9.
         sendMediaError(error.getCode(), ERROR.MEDIA);

      } else if (state == 16) {
         stopLoadTimer();
         stopLoadAdTimer();
         totalDuration = 0;
         HashMap<String, String> map = new HashMap<>();
         map.put("uex", "4");

         if (ConfigLoader.get().getStartupTime() == 0L) {
            ConfigLoader.get().setStartupTime(System.currentTimeMillis() - ConfigLoader.get().getMediaConfReqTime());
            map.put("startup", String.valueOf(ConfigLoader.get().getStartupTime()));
         }
         KMMCommunication.setHashmapData(map);
      }

   }

   /**
    * Starts at most one static countdown, and the key is fixed by whichever call starts it. Each
    * second it reports the key with 0, 1000, 2000 and so on. The task cancels itself on the run
    * where count reaches 10 but still reports, so values run from 0 to 10000.
    */
   public void loadTimer(String key) {
      long[] lastPf = {0};
      int[] count = {0};
      HashMap<String, String> keyValue = new HashMap<>();
      if (timerPf == null) {
         timerPf = new Timer();
         timerPf.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
               if (count[0] >= 10) this.cancel();

               String str = String.valueOf(lastPf[0]);
               keyValue.put(key, str);
               KMMCommunication.setHashmapData(keyValue);
               lastPf[0] += 1000;
               count[0]++;
            }
         }, 0, 1000);
      }
   }

   public void stopLoadTimer() {
      if (timerPf != null) {
         timerPf.cancel();
         timerPf = null;
      }
   }

   private void sendMediaError(int code, ERROR error) {
      KMMCommunication.sendMediaError(code, error);
   }

   /**
    * Works like loadTimer with its own static timer, but the cut-off is 20, so it reports 0
    * through 20000.
    */
   public void loadAdTimer(String key) {
      long[] lastPf = {0};
      int[] count = {0};
      HashMap<String, String> keyValue = new HashMap<>();
      if (timerPfAd == null) {
         timerPfAd = new Timer();
         timerPfAd.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
               if (count[0] >= 20) this.cancel();

               String str = String.valueOf(lastPf[0]);
               keyValue.put(key, str);
               KMMCommunication.setHashmapData(keyValue);
               lastPf[0] += 1000;
               count[0]++;
            }
         }, 0, 1000);
      }
   }

   public void stopLoadAdTimer() {
      if (timerPfAd != null) {
         timerPfAd.cancel();
         timerPfAd = null;
      }
   }


   /**
    * Maps ad states to ad journey codes. The current MediaConfig is fetched from the player only
    * if none is held yet.
    */
   private void sendJourneyStatus(AdsStatus adsStatus) {
      if (player != null) {

         if (config == null)
            config = player.getCurrent();
      }

      // 43 starts the ad load clock and the PFM countdown. 44 stops it and reports the elapsed
      // time as PFa with code 600.
      if (adsStatus.currentState == 43) {

         loadTimeAd = System.currentTimeMillis();
         loadAdTimer("PFM");
         sendAdStatus(1100);

      } else if (adsStatus.currentState == 44) {

         stopLoadAdTimer();
         String pfadtime = String.valueOf((System.currentTimeMillis() - loadTimeAd));
         HashMap<String, String> map = new HashMap<>();
         map.put("PFa", pfadtime);
         loadTimeAd = 0;

         KMMCommunication.sendAdStatus(600);
         KMMCommunication.setHashmapData(map);


      } else if (adsStatus.currentState == 22) {

         // 22 sets adt from getAdt and restarts the ad clock with the PFa countdown. It sends 500
         // with the render mode, the timeout, and for ad types 5 and 2 the media position in whole
         // seconds.
         if (config != null) {
            config.getAdEligible("11111");
         }
         KMMCommunication.setAdt(String.valueOf(getAdt(adsStatus.adType)));

         loadTimeAd = System.currentTimeMillis();
         loadAdTimer("PFa");

         HashMap<String, String> map = new HashMap<>();
         map.put("adrend", "" + ConfigLoader.get().getPlayerConfig().getAdSizeMode().getValue());
         map.put("adtimeout", String.valueOf(ConfigLoader.get().getConfig().getAdTimeout()));

         if (adsStatus.adType == 5 || adsStatus.adType == 2)
            map.put("mreq", String.valueOf(player.getPosition() / 1000));

         sendAdStatus(500, map);

      } else if (adsStatus.currentState == 35) {

         // 35 stops the countdown and sends 1200 with midad: deferredMode for type 5, 3 for type
         // 1. The elapsed time goes out as PFM.
         stopLoadAdTimer();
         String pm = String.valueOf((System.currentTimeMillis() - loadTimeAd));
         HashMap<String, String> map = new HashMap<>();

         if (adsStatus.adType == 5)
            map.put("midad", String.valueOf(adsStatus.deferredMode));
         else if (adsStatus.adType == 1)
            map.put("midad", String.valueOf(3));

         KMMCommunication.sendAdStatus(1200, map);

         map = new HashMap<>();
         map.put("PFM", pm);
         loadTimeAd = 0;
         KMMCommunication.setHashmapData(map);

         //Auto Play False
         if (!ConfigResolver.get().autoPlay()) {
            // 1301 goes out only when autoPlay is off and the player config does not skip ads.
            if (!ConfigLoader.get().getPlayerConfig().isSkipAd()) {

               sendAdStatus(1301);
            }
         }


         // 35 then sends 1400 with the startup time if none was recorded, and for ad types 5 and 2
         // the media position in seconds as mstart.
         map = new HashMap<>();
         if (ConfigLoader.get().getStartupTime() == 0L) {
            ConfigLoader.get().setStartupTime(System.currentTimeMillis() - ConfigLoader.get().getMediaConfReqTime());
            map.put("startup", String.valueOf(ConfigLoader.get().getStartupTime()));
         }

         if (adsStatus.adType == 5 || adsStatus.adType == 2)
            map.put("mstart", String.valueOf(player.getPosition() / 1000));


         sendAdStatus(1400, map);


      } else if (adsStatus.currentState == 31) {

         // 31 to 34 map one-to-one to 1500 to 1800. 26 sends 1900, both 27 and 47 send 2000, 29
         // sends 2040 and 39 sends the ad error code.
         sendAdStatus(1500);

      } else if (adsStatus.currentState == 32) {

         sendAdStatus(1600);

      } else if (adsStatus.currentState == 33) {

         sendAdStatus(1700);

      } else if (adsStatus.currentState == 34) {

         sendAdStatus(1800);

      }else if (adsStatus.currentState == 26) {

         sendAdStatus(1900);


      } else if (adsStatus.currentState == 27) {

         sendAdStatus(2000);

      }  else if (adsStatus.currentState == 39) {

         sendAdError(adsStatus.adError.getCode());


      } else if (adsStatus.currentState == 29) {

         sendAdStatus(2040);

      } else if (adsStatus.currentState == 47) {

         sendAdStatus(2000);

      }  else if (adsStatus.currentState == 57) {

         // 57 and 58 stop the countdown and send the ad error code with the elapsed time, under
         // PFa for 57 and PFM for 58.
         stopLoadAdTimer();
         HashMap<String, String> map = new HashMap<>();
         map.put("PFa", String.valueOf(System.currentTimeMillis() - loadTimeAd));
         loadTimeAd = 0;
         KMMCommunication.sendAdError(adsStatus.adError.getCode());
         KMMCommunication.setHashmapData(map);

      } else if (adsStatus.currentState == 58) {

         stopLoadAdTimer();
         HashMap<String, String> map = new HashMap<>();
         map.put("PFM", String.valueOf(System.currentTimeMillis() - loadTimeAd));
         loadTimeAd = 0;
         KMMCommunication.sendAdError(adsStatus.adError.getCode());
         KMMCommunication.setHashmapData(map);
      }
   }

   /**
    * Type 4 becomes 2, type 2 becomes the config's midroll index, and any other type is returned
    * as is, so 5 stays 5.
    */
   private int getAdt(int adtype) {
      if (adtype == 4)
         return 2;
      else if (adtype == 2)
         return ConfigLoader.get().getConfig().getMidroll_index();
      else
         return adtype;
   }

   private enum ParentCallbackType {
      CUE_POINT,
      LIVE_STATUS,
      OTHER
   }

   /**
    * Position over duration as a capped percentage, for example 30000 of 120000 ms gives 25. A
    * duration of 0 or less gives 0.
    */
   private int getPlayerPercentage() {
      if (mediaStatus != null && mediaStatus.duration > 0)
         return Math.min((int) (mediaStatus.position * 100 / mediaStatus.duration), 100);
      else
         return 0;
   }

   /**
    * totalDuration counts one-second ticks, so ticks * 1000 * 100 / duration gives the share of
    * the media played, capped at 100.
    */
   private int getPlayingPercentage() {
      if (mediaStatus != null && mediaStatus.duration > 0)
         return Math.min((int) (totalDuration * 100000 / mediaStatus.duration), 100);
      else
         return 0;
   }

   /**
    * Prefers the stream's own status URL. Otherwise it uses the video URL with ".m3u8" replaced by
    * ".json", so ".../live/index.m3u8" becomes ".../live/index.json". It returns "" when there is
    * no stream or URL.
    */
   private String getHurl(String id) {
      if (TextUtils.isEmpty(id)) return "";

      String hurl = "";
      Stream stream = ConfigLoader.get().getStream(id);

      if (stream == null) return "";

      hurl = stream.getHurl();
      if (!TextUtils.isEmpty(hurl)) return hurl;

      if (!TextUtils.isEmpty(getVideoURL()))
         hurl = getVideoURL().replace(".m3u8", ".json");

      if (TextUtils.isEmpty(hurl)) return "";
      return hurl;

   }

   /**
    * Both branches return position * 100 / duration, truncated. The field only remembers the last
    * value, and any exception gives 0.
    */
   private int getPlayedPercentage() {
      int perc = 0;
      try {
         if (mediaStatus != null && mediaStatus.duration > 0) {
            long currPerc = mediaStatus.position * 100 / mediaStatus.duration;
            if (lastKnownPlaybackPercent != currPerc) {
               lastKnownPlaybackPercent = currPerc;
               perc = (int) currPerc;
            } else perc = (int) lastKnownPlaybackPercent;

         }
      } catch (Exception ignore) {
      }

      return perc;
   }

   /**
    * Any failure along the chain, such as no current config, no stream or no video, yields "".
    */
   private String getVideoURL() {
      try {
         MediaConfig config = player.getCurrent();

         return ConfigLoader.get().getStream(config.getId()).getVideo(config).getURL();
      } catch (Exception ignore) {
      }
      return "";
   }
}
