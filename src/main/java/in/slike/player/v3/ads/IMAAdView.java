/*
 * Wraps the IMA SDK so that one video ad can be fetched, played and torn down inside a supplied
 * frame, with progress reported to a single IAdStatus listener. The constructor inflates the
 * layout and finds the ad UI view. initAd then builds the loader around a display container bound
 * to that view and replays fetchAd, and requestAds sends the tag. onAdsManagerLoaded wires and
 * inits the manager, and playAd starts it. onAdEvent turns SDK events into numeric states, which
 * go out through sendEvent on one shared AdsStatus object and also into ImaAdState. clearResources
 * restores the parent height and volume and may defer destroying the manager to a polling timer or
 * to AD_PROGRESS.
 */
package in.slike.player.v3.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import in.slike.player.v3.R;
import in.slike.player.v3.SLAds;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PlayerConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IMAAdView implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener,
    com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener, SLAds {

  /**
   * Created lazily by getAdDisplayContainer and bound to mAdUiContainer, so initUI has to have run
   * before it is first built; the constructor guarantees this.
   */
  private AdDisplayContainer adDisplayContainer = null;

  private AdObject adObject = null;
  private AdsLoader mAdsLoader;
  private AdsManager mAdsManager;
  private IAdStatus adStatus = null;
  /**
   * One AdsStatus instance is changed in place and passed to every onEvent call, so a listener
   * sees the same object each time, carrying the latest values.
   */
  private AdsStatus state = new AdsStatus();
  private MediaConfig mediaConfig = null;
  private AudioManager audioManager;

  private static String TAG = "ImaAd";
  private Context mContext;

  /**
   * Set when an ad starts; onAdEvent compares it with the configured ad-played threshold, sends
   * state 31 once, then resets it to -1.
   */
  private long loadedTime = -1;
  private Timer timer;
  /**
   * Updated only when fetchAd receives an AdObject that does not equal the stored one.
   */
  private long reqtime;
  private boolean isTimerEnabled = false;
  private boolean isAdClosedByCode = false;
  /**
   * Becomes true only after the manager has been inited; it is cleared on errors, skip, completion
   * and teardown, and it gates playAd.
   */
  private boolean isAddLoaded = false;
  private boolean isAdPaused = false;
  private boolean isAdStarted = false;

  /**
   * A value of -1 means no volume has been captured; it is captured on LOADED when initial mute is
   * enabled and written back on PAUSED and in clearResources.
   */
  private int preVolume = -1;
  private ViewGroup parent;
  /**
   * Parent height before the first ad enlargement; clearResources collapses the parent back to
   * this height.
   */
  private int videoViewHieght = -1;
  private FrameLayout adContainer;
  private ViewGroup mAdUiContainer;
  private boolean isAdAllCompleted = false;
  /**
   * Set when teardown is deferred because a started ad has not yet advanced past 0 ms; the polling
   * timer or AD_PROGRESS completes the destroy.
   */
  private boolean clearResourcesPending = false;

  /**
   * True from CONTENT_PAUSE_REQUESTED until CONTENT_RESUME_REQUESTED or ALL_ADS_COMPLETED; pauseAd
   * and resumeAd touch the manager only while it is set.
   */
  private boolean mIsAdDisplayed;


  //Player Play duration
  private long aDPlayedDuration = 0, aDDuration = 0, aDStartTime = 0, aDPlayedBeforePause = 0, lastPlayedDurationSent = 0;
  /**
   * Ranges 0 to 3 and caps the position reported in sendEvent to the end of the current quarter.
   */
  private int aDQuartile = 0;


  /**
   * Replaces any existing children of adViewContainer with the inflated layout and takes the
   * context from the inflated view. adObject is dereferenced here, so it must be non-null.
   */
  public IMAAdView(Context context, ViewGroup parent, FrameLayout adViewContainer, AdObject adObject) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View convertView = inflater.inflate(R.layout.slk_ima_fragment, null);
    adContainer = adViewContainer;
    adContainer.removeAllViews();
    this.parent = parent;
    adContainer.addView(convertView);
    mContext = convertView.getContext();
    this.adObject = adObject;
    state.deferredMode = adObject.getDeferredMode();
    audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    initUI(convertView);
  }

  @Override public void addListener(IAdStatus adStatus) {
    this.adStatus = adStatus;
  }

  @Override public void destroyAd() {
    clearResources();
  }

  /**
   * Fills the shared state from the ad object, then requests ads only if initAd has already
   * created the loader. Otherwise initAd replays this call later with the stored values.
   * Exceptions, including a null adObj, are swallowed.
   */
  @Override public void fetchAd(MediaConfig config, AdObject adObj, String prefetchID) {
    try {
      this.mediaConfig = config;
      state.adType = (adObj.getAdType());
      String adTag = adObj.getUrl();
      state.prefetchID = (prefetchID == null ? "" : prefetchID);
      state.isPrefetch = (!TextUtils.isEmpty(prefetchID));
      state.adsProvider = (getAdProvider());
      state.campaignId = (adObj.getId());
      // When the object equals the stored one, the request is repeated without updating reqtime.
      if (adObj.equals(adObject)) {
        if (mAdsLoader != null) requestAds(adTag);
        return;
      } else {
        reqtime = System.currentTimeMillis();
        this.adObject = adObj;
        //Request new  ima ads
        if (mAdsLoader != null) requestAds(adTag);
      }
    } catch (Exception e) {
      //ignore
    }
  }

  /**
   * Stops the progress-polling timer if this object is garbage-collected while the timer is still
   * scheduled.
   */
  @Override protected void finalize() throws Throwable {
    super.finalize();
    if (timer != null) {
      timer.cancel();
    }
  }

  @Override public AdObject getAdObject() {
    return adObject;
  }

  /**
   * The constant 1 is also copied into state.adsProvider on each fetch and on each event that
   * carries an ad.
   */
  @Override public int getAdProvider() {
    return 1;
  }

  @Override public long getRequestTime() {
    return reqtime;
  }

  @Override public int getState() {
    return state.currentState;
  }

  @Override public boolean getTimerEnabled() {
    return isTimerEnabled;
  }

  /**
   * Builds SDK settings with auto-play ad breaks, creates the loader on the reflected context and
   * the display container, registers this object for load and error callbacks, and then replays
   * fetchAd. The constructor always sets adObject, so a request normally follows at once.
   */
  public void initAd() {
    try {
      ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

      ImaSdkSettings settings = ImaSdkFactory.getInstance().createImaSdkSettings();
      settings.setLanguage("en");
      settings.setAutoPlayAdBreaks(true);
      settings.setPlayerType("slike");
      settings.setPlayerVersion(CoreUtilsBase.getAppVersion());
      mAdsLoader = sdkFactory.createAdsLoader(CoreUtilsBase.getLastContextUsingReflection(),
          settings, getAdDisplayContainer());
      mAdsLoader.addAdErrorListener(this);
      mAdsLoader.addAdsLoadedListener(this);
      if (adObject != null) {
        fetchAd(mediaConfig, adObject, state.prefetchID);
      }
    } catch (Exception e) {
      //ignore
    }
  }

  /**
   * Errors at loader level are reported as state 57 and then as a failed onResult carrying the SDK
   * message and code, after which everything is torn down.
   */
  @Override public void onAdError(AdErrorEvent adErrorEvent) {
    sendEvent(adErrorEvent, 57);
    ImaAdState.State.ERROR state = new ImaAdState.State.ERROR();
    ImaAdState.INSTANCE.setCurrentState(state);

    isAddLoaded = false;
    if (adStatus != null)
      adStatus.onResult(false, 57, null,
          new SAException(adErrorEvent.getError().getMessage(), adErrorEvent.getError().getErrorCodeNumber()));
    destroyAd();
  }

  /**
   * Before dispatching, every event checks the ad-played threshold, and the first event that
   * carries an ad fixes aDDuration in milliseconds, for example 15.5 s becomes 15500. A null ad
   * makes the capture throw, which is ignored.
   */
  @Override public void onAdEvent(AdEvent adEvent) {
    if (loadedTime != -1) {
      if (System.currentTimeMillis() - loadedTime >= ConfigLoader.get().getConfig().getAdPlayed()) {
        loadedTime = -1;
        sendEvent(31);
      }
    }
    try {
      if (aDDuration == 0) {
        aDDuration = (long) (adEvent.getAd().getDuration() * 1000);
      }
    } catch (Exception e) {
      //ignore
    }

    final AdEvent.AdEventType type = adEvent.getType();
    switch (adEvent.getType()) {
      // The player config records ad type 1 for an inline ad with no wrapper IDs and 3 for a
      // wrapped ad. With initial mute enabled, the current volume is saved before it is set to 0.
      case LOADED:
        if (adEvent.getAd() != null) {
          if (adEvent.getAd().getAdWrapperIds().length <= 0) {
            ConfigLoader.get().getPlayerConfig().setAdType(1);
          } else {
            ConfigLoader.get().getPlayerConfig().setAdType(3);
          }
        }
        ImaAdState.State.LOADED state = new ImaAdState.State.LOADED();
        ImaAdState.INSTANCE.setCurrentState(state);
        sendEvent(23, adEvent);
        if (audioManager != null && ConfigLoader.get().getPlayerConfig().isInitialMuteAd()) {
          preVolume = CoreUtilsBase.getVolume(audioManager);
          CoreUtilsBase.updateVolume(audioManager, 0);
        }
        break;
      case STARTED:
        sendEvent(35);
        ImaAdState.State.PLAYING pl = new ImaAdState.State.PLAYING();
        ImaAdState.INSTANCE.setCurrentState(pl);
        // The VAST media height and width drive the parent expansion, and the play clock restarts
        // from this moment.
        setAdViewSize(adEvent.getAd().getVastMediaHeight(), adEvent.getAd().getVastMediaWidth());
        initPlayDurationParam();
        loadedTime = System.currentTimeMillis();
        gainAudioFocus();
        break;
      // A 100 ms polling timer is created only while no timer exists. Each tick checks for a
      // deferred teardown and posts the check and the destroy to the main looper instead of
      // running them on the Timer thread.
      case CONTENT_PAUSE_REQUESTED:
        mIsAdDisplayed = true;
        if (timer == null && mAdsManager != null) {
          timer = new Timer();
          TimerTask timerTask = new TimerTask() {
            @Override public void run() {
              if (clearResourcesPending) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                  if (mAdsManager != null && mAdsManager.getAdProgress().getCurrentTimeMs() > 0) {
                    destroyAd();
                    if (timer != null) timer.cancel();
                  }
                });
              }
            }
          };
          timer.scheduleAtFixedRate(timerTask, 100, 100);
        }
        break;
      case CONTENT_RESUME_REQUESTED:
        mIsAdDisplayed = false;
        break;
      // Restores the pre-mute volume and snapshots the played time, so RESUMED can restart the
      // clock from aDStartTime without losing elapsed time.
      case PAUSED:
        sendEvent(36);
        ImaAdState.State.PAUSED ps = new ImaAdState.State.PAUSED();
        ImaAdState.INSTANCE.setCurrentState(ps);
        if (audioManager != null && ConfigLoader.get().getPlayerConfig().isInitialMuteAd()) {
          CoreUtilsBase.updateVolume(audioManager, preVolume);
        }
        aDPlayedBeforePause = aDPlayedDuration;
        break;
      case RESUMED:
        sendEvent(37);
        ImaAdState.State.PLAYING rs = new ImaAdState.State.PLAYING();
        ImaAdState.INSTANCE.setCurrentState(rs);
        aDStartTime = System.currentTimeMillis();
        break;
      // The ad is destroyed once it has advanced past 0 ms if the wrapper's current ad is another
      // instance (compared by toString) or if a teardown is pending. Played time is the time
      // before the pause plus the time since the clock restarted, for example 4000 + 3000 = 7000
      // ms.
      case AD_PROGRESS:
        if (AdWrapper.get().getCurrentAd() != null && (!this.toString().equals(AdWrapper.get().getCurrentAd().toString()) || clearResourcesPending)) {
          if (mAdsManager.getAdProgress().getCurrentTimeMs() > 0) {
            clearResourcesPending = false;
            destroyAd();
          }
        }
        if (timer != null) timer.cancel();
        aDPlayedDuration = aDPlayedBeforePause + (System.currentTimeMillis() - aDStartTime);
        try {
          // Progress state 30 is sent only after more than 1000 ms of play since the last value
          // recorded by sendEvent.
          if (aDPlayedDuration - lastPlayedDurationSent > 1000) {
            sendEvent(30, adEvent);
          }
        } catch (Exception ex) {
          //ignore
        }
        break;
      case FIRST_QUARTILE:
        aDQuartile = 1;
        sendEvent(32, adEvent);
        break;
      case MIDPOINT:
        aDQuartile = 2;
        sendEvent(33, adEvent);
        break;
      case THIRD_QUARTILE:
        aDQuartile = 3;
        sendEvent(34, adEvent);
        break;
      case CLICKED:
        sendEvent(28, adEvent);
        break;
      case SKIPPED:
        sendEvent(29, adEvent);
        isAddLoaded = false;
        break;
      case COMPLETED:
        sendEvent(26, adEvent);
        isAddLoaded = false;
        break;
      // Resets the duration counters and tears down. Because isAdAllCompleted is now true,
      // clearResources destroys the manager immediately instead of deferring.
      case ALL_ADS_COMPLETED:
        isAdAllCompleted = true;
        mIsAdDisplayed = false;
        ImaAdState.State.COMPLETED cm = new ImaAdState.State.COMPLETED();
        ImaAdState.INSTANCE.setCurrentState(cm);
        sendEvent(27, adEvent);
        initPlayDurationParam();
        destroyAd();
        break;
      // A synthetic LOAD error with code 502 is built so that this case runs through the same
      // error event and onResult path as real SDK errors, using state 39.
      case AD_BREAK_FETCH_ERROR:
        ImaAdState.State.ERROR state1 = new ImaAdState.State.ERROR();
        ImaAdState.INSTANCE.setCurrentState(state1);
        AdErrorEvent obj = new AdErrorEvent() {
          @Override public AdError getError() {
            return new AdError(AdError.AdErrorType.LOAD, 502, " Unable to fetch NonLinear resource");
          }

          @Override public Object getUserRequestContext() {
            return null;
          }
        };
        sendEvent(obj, 39);
        isAddLoaded = false;
        if (adStatus != null)
          adStatus.onResult(false, 39, null, new SAException(obj.getError().getMessage(), obj.getError().getErrorCodeNumber()));
        destroyAd();
        break;
    }
  }

  /**
   * Sends 44, takes the manager, routes its errors to state 58 with the same failure handling as
   * loader errors, sends 43 and inits the manager. isAddLoaded becomes true only if init returns
   * without throwing; exceptions are only logged.
   */
  @Override public void onAdsManagerLoaded(final AdsManagerLoadedEvent adsManagerLoadedEvent) {

    try {
      Log.e(TAG, "onAdsManagerLoaded: ");
      sendEvent(44);
      mAdsManager = adsManagerLoadedEvent.getAdsManager();
      // Add listeners.
      mAdsManager.addAdEventListener(this);
      mAdsManager.addAdErrorListener((errorEvent) -> {
        sendEvent(errorEvent, 58);
        ImaAdState.State.ERROR state = new ImaAdState.State.ERROR();
        ImaAdState.INSTANCE.setCurrentState(state);
        isAddLoaded = false;
        if (adStatus != null)
          adStatus.onResult(false, 58, null, new SAException(errorEvent.getError().getMessage(), errorEvent.getError().getErrorCodeNumber()));
        destroyAd();
      });
      //ads manager loaded
      sendEvent(43);
      mAdsManager.init();
      isAddLoaded = true;
    } catch (Exception e) {
      Log.e(TAG, "onAdsManagerLoaded: " + e.getLocalizedMessage());
    }
  }

  /**
   * Cancels the polling timer and flags the pause so playAd will not start. Without a manager it
   * only reports state 36; the manager itself is paused only while an ad is displayed.
   */
  @Override public void pauseAd() {
    try {
      if (timer != null) {
        timer.cancel();
      }
      isAdPaused = true;
      if (mAdsManager == null) sendEvent(36);
      if (mAdsManager != null && mIsAdDisplayed) mAdsManager.pause();
    } catch (Exception ignore) {
    }
  }

  /**
   * Starts the manager only when it is loaded and not paused; a start blocked by a pause is done
   * later by resumeAd.
   */
  @Override public void playAd() {
    try {
      if (mAdsManager != null && isAddLoaded && !isAdPaused) {
        Log.e(TAG, "playAd: start");
        mAdsManager.start();
        isAdStarted = true;
      }
    } catch (Exception e) {
      //ignore
    }
  }

  /**
   * If a pause arrived before the ad was ever started, the start happens here. The displayed ad is
   * then resumed, re-muted first when initial mute is enabled.
   */
  @Override public void resumeAd() {
    try {
      if (isAdPaused && !isAdStarted) {
        if (mAdsManager != null) {
          mAdsManager.start();
          isAdStarted = true;
        }
      }
      isAdPaused = false;
      if (mAdsManager != null && mIsAdDisplayed) {
        if (ConfigLoader.get().getPlayerConfig().isInitialMuteAd()) {
          CoreUtilsBase.updateVolume(audioManager, 0);
        }
        mAdsManager.resume();
      }
    } catch (Exception ignore) {
    }
  }

  @Override public void setAdNotLoaded() {
    isAddLoaded = false;
  }

  @Override public void setAdObject(MediaConfig config, AdObject adObject) {
    this.adObject = adObject;
    this.mediaConfig = config;
  }

  @Override public void setTimerEnabled(boolean isEnabled) {
    isTimerEnabled = isEnabled;
  }

  /**
   * Collapses the parent back to its saved height, detaches the ad views and marks the ad unloaded
   * before dealing with the manager, whose destruction may be deferred.
   */
  private void clearResources() {

    if (videoViewHieght > 0)
      setVideoViewSize(videoViewHieght, -2);
    if (adContainer != null)
      adContainer.removeAllViews();
    adContainer = null;
    parent = null;
    isAdClosedByCode = true;
    isAddLoaded = false;
    // When a manager was loaded, the listener gets one last onResult(true, -10). The listener is
    // then dropped, so sendEvent reaches nobody, and the loader is released.
    if (mAdsManager != null) {
      if (adStatus != null)
        adStatus.onResult(true, -10, null, null);
      try {
        // If the ad was started but has not played yet and the ads have not all completed, the
        // manager is kept alive with its listener and only flagged; the polling timer or the next
        // AD_PROGRESS destroys it once the current time passes 0 ms.
        if (isAdStarted && mAdsManager.getAdProgress().getCurrentTimeMs() <= 0 && !isAdAllCompleted) {
          // have not started play back, destroy when player is on current list item
          clearResourcesPending = true;
        } else {
          // in playback, destroy
          mAdsManager.pause();
          // The break is discarded and this listener removed before destroy, so no later events
          // reach onAdEvent from this manager.
          mAdsManager.discardAdBreak();
          mAdsManager.removeAdEventListener(this);
          mAdsManager.destroy();
          if (timer != null) timer.cancel();
          mAdsManager = null;
        }
      } catch (Exception ignore) {
      }
    }
    adStatus = null;
    // The loader's listeners are removed and the loader released even when destroying the manager
    // was deferred; the field itself is not cleared.
    if (mAdsLoader != null) {
      mAdsLoader.removeAdsLoadedListener(this);
      mAdsLoader.removeAdErrorListener(this);
      mAdsLoader.release();
    }

    // The volume is written back only if a value was captured earlier; afterwards gainAudioFocus
    // returns early because audioManager is null.
    if (preVolume >= 0 && ConfigLoader.get().getPlayerConfig().isInitialMuteAd())
      CoreUtilsBase.updateVolume(audioManager, preVolume);
    audioManager = null;
  }

  /**
   * Animates the view's layout height between the two values with deceleration, setting the height
   * and requesting layout on every frame.
   */
  private void collapse(final View view, int duration, int fromHeight, int toHeight) {
    ValueAnimator colVa = ValueAnimator.ofInt(fromHeight, toHeight);
    colVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
        view.requestLayout();
      }
    });
    colVa.setInterpolator(new DecelerateInterpolator());
    colVa.setDuration(duration);
    colVa.start();
  }

  /**
   * Works the same way as collapse; setAdViewSize uses it to enlarge the parent for the ad.
   */
  private void expand(final View view, int duration, int fromHeight, int toHeight) {
    ValueAnimator va = ValueAnimator.ofInt(fromHeight, toHeight);
    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
        view.requestLayout();
      }
    });

    va.setInterpolator(new DecelerateInterpolator());
    va.setDuration(duration);
    va.start();
  }

  /**
   * On API 26 and above it requests gain focus with media usage and speech content attributes.
   * Older versions use the stream-based request with a listener that ignores focus changes.
   */
  private void gainAudioFocus() {
    if (audioManager == null) return;
    if (Build.VERSION.SDK_INT >= 26) {
      AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
      AudioFocusRequest focusRequest = builder
          .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
          .build();
      audioManager.requestAudioFocus(focusRequest);
    } else {
      audioManager.requestAudioFocus(focusChange -> {
        // No-op
      }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
  }

  /**
   * Built once and reused. The SDK-owned player and the ads render into mAdUiContainer, and one
   * companion slot uses the container's current width and a height of 90 converted through pxToDP.
   */
  private AdDisplayContainer getAdDisplayContainer() {
    if (adDisplayContainer == null) {
      adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
      adDisplayContainer.setPlayer(ImaSdkFactory.createSdkOwnedPlayer(CoreUtilsBase.getLastContextUsingReflection(), mAdUiContainer));
      adDisplayContainer.setAdContainer(mAdUiContainer);
      final CompanionAdSlot companionAdSlot = ImaSdkFactory.getInstance().createCompanionAdSlot();
      int height = CoreUtilsBase.pxToDP(CoreUtilsBase.getLastContextUsingReflection().getResources(), 90.0F);
      companionAdSlot.setContainer(mAdUiContainer);
      companionAdSlot.setSize(mAdUiContainer.getWidth(), height);
      ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();
      companionAdSlots.add(companionAdSlot);
      adDisplayContainer.setCompanionSlots(companionAdSlots);
    }
    return adDisplayContainer;
  }

  /**
   * Clearing aDDuration lets the next event re-capture the duration. The clock restarts now, so
   * AD_PROGRESS measures from this call.
   */
  private void initPlayDurationParam() {
    aDDuration = aDPlayedDuration = aDPlayedBeforePause = 0;
    aDStartTime = System.currentTimeMillis();
    aDQuartile = 0;
  }

  private void initUI(View convertView) {
    mAdUiContainer = convertView.findViewById(R.id.adcontainer);
  }

  /**
   * The tag URL, title, duration and content URL come from an IMAEventsHandler built from
   * mediaConfig, and the timeout and muted flag come from config. Callers check mAdsLoader first
   * because it is dereferenced here without a check.
   */
  private void requestAds(String adTagUrl) {
    AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
    IMAEventsHandler handler = (IMAEventsHandler) new IMAEventsHandler(mediaConfig);
    request.setAdTagUrl(handler.getVastURL(adTagUrl));
    request.setContentTitle(handler.getTitle());
    request.setContentDuration(handler.getDur());
    request.setContentUrl(handler.getDescURL());
    request.setVastLoadTimeout(ConfigLoader.get().getConfig().getAdTimeout());
    request.setAdWillPlayMuted(ConfigLoader.get().getPlayerConfig().isInitialMuteAd());
    sendEvent(22);
    ImaAdState.State.IDLE state = new ImaAdState.State.IDLE();
    ImaAdState.INSTANCE.setCurrentState(state);
    mAdsLoader.requestAds(request);
  }

  /**
   * Copies ad metadata and pod position into the shared state, and records the played time that
   * gates the next progress event.
   */
  private void sendEvent(int adState, AdEvent adEvent) {
    if (adEvent != null && adEvent.getAd() != null) {
      state.adId = (adEvent.getAd().getAdId());
      state.creativeId = (adEvent.getAd().getCreativeId());//update creative id
      state.advertiser = (adEvent.getAd().getAdvertiserName());
      state.contentType = (adEvent.getAd().getContentType());
      state.title = (adEvent.getAd().getTitle());
      state.skippable = (adEvent.getAd().isSkippable());
      state.campaignId = adObject.getId();
      state.currentAdsIndex = adEvent.getAd().getAdPodInfo().getAdPosition();
      state.totalAds = adEvent.getAd().getAdPodInfo().getTotalAds();
      state.adsProvider = (getAdProvider());
      try {
        lastPlayedDurationSent = aDPlayedDuration;
        // Position is capped at the end of the current quarter using integer division. For
        // example, with a 20000 ms duration and quartile 1 the cap is 2 × 5000 = 10000, so 12000
        // ms played reports 10000 and 8000 ms reports 8000.
        state.position = ((int) (aDPlayedDuration <= ((aDQuartile + 1) * (aDDuration / 4)) ? (int) aDPlayedDuration : ((aDQuartile + 1) * (aDDuration / 4))));
      } catch (Exception ex) {
        state.position = (int) (aDPlayedDuration);
      }
      state.duration = ((int) (adEvent.getAd().getDuration() * 1000));
    }
    state.currentState = (adState);
    if (adStatus != null) adStatus.onEvent(state);
  }

  private void sendEvent(int adState) {
    state.currentState = (adState);
    if (adStatus != null) adStatus.onEvent(state);
  }

  /**
   * Sets the error on the shared state; other sendEvent calls do not clear it, so it stays on
   * later events.
   */
  private void sendEvent(AdErrorEvent adErrorEvent, int adState) {
    state.currentState = (adState);
    state.adError = (new SAException(adErrorEvent.getError().getMessage(), adErrorEvent.getError().getErrorCodeNumber()));
    if (adStatus != null) adStatus.onEvent(state);
  }

  /**
   * Runs only in a non-DEFAULT size mode and saves the parent's original height once. ADAPTIVE
   * scales the parent width by the media aspect, for example 1080 × 360 / 640 = 607. FULLSCREEN
   * uses the screen height, and any other mode leaves 0. The result is raised to at least 950 px
   * and animated over 250 ms.
   */
  private void setAdViewSize(int height, int width) {
    if (parent != null && ConfigLoader.get().getPlayerConfig().getAdSizeMode() != PlayerConfig.AdSizeMode.DEFAULT) {
      if (videoViewHieght <= 0) videoViewHieght = parent.getHeight();
      int expH = 0;
      if (ConfigLoader.get().getPlayerConfig().getAdSizeMode() == PlayerConfig.AdSizeMode.ADAPTIVE) {
        expH = parent.getWidth() * height / width;
      } else if (ConfigLoader.get().getPlayerConfig().getAdSizeMode() == PlayerConfig.AdSizeMode.FULLSCREEN) {
        expH = Resources.getSystem().getDisplayMetrics().heightPixels;
      }
      expH = expH < 950 ? 950 : expH;
      expand(parent, 250, parent.getHeight(), expH);
    }
  }

  /**
   * Animates the parent back to the saved height over 250 ms, and does nothing once parent is null
   * or no height was saved.
   */
  private void setVideoViewSize(int videoHieght, int height) {
    if (parent != null && videoHieght > 0) {
      collapse(parent, 250, parent.getHeight(), videoHieght);
    }
  }

}
