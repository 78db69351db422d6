/*
 * Draws and drives a touch control overlay for a video player view: it inflates a live or
 * on-demand control layout, wires the buttons to onClick, and changes icons, visibility and popups
 * in response to player and ad callbacks. setControl has to run first and only takes effect for
 * player type 6; it stores the config and player, builds the settings popup, the seek bar helper
 * and the thumbnail preview, then calls initControlUI to look up the views. After that, onStatus
 * and onAdStatus route integer state codes to helpers that show or hide the overlay, the poster,
 * the live slate countdown and the recommendation end screen. rootControlLayout visibility is
 * shared state, toggled by showControl and hideControl with a Handler-posted auto-hide, while
 * setVisibility and showControl(boolean) do nothing during an ad. destroyControl cancels the
 * timers and queued callbacks and drops the control view.
 */
package in.slike.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.ui.models.RecommendationAdapter;
import in.slike.player.v3.SLControl;
import in.slike.player.v3.SLControlListener;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3.ads.AdWrapper;
import in.slike.player.v3.ads.ImaAdState;
import in.slike.player.v3.tracksetting.AudioTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.PlaybackQualityAdapter;
import in.slike.player.v3.tracksetting.PlaybackSpeedAdapter;
import in.slike.player.v3.tracksetting.TextTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.TracksInfoProvider;
import in.slike.player.v3.tracksetting.UpdateSettingsListener;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.K;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.model.RecommendVidData;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import imageloader.ImageCallback;
import imageloader.ImageLoader;

/**
 * Registers itself as the click listener for each button it wires, receives resume and pause
 * events as a lifecycle observer, and takes player and ad callbacks through the SLControl methods.
 */
public class PlayerControl extends FrameLayout implements View.OnClickListener, LifecycleObserver, SLControl {
    private static final String TAG_CONTROL = "slike-control";
    private PlaybackQualityAdapter playbackQualityAdapter;
    private PlaybackSpeedAdapter playbackSpeedAdapter;
    private AudioTrackSelectionAdapter audioTrackSelectionAdapter;
    private TextTrackSelectionAdapter textTrackSelectionAdapter;
    private RelativeLayout countdownTimerLayout;
    private FrameLayout rootControlLayout;
    private SLSeekBar slSeekBar;
    private ThumbnailView thumbnailView;
    private FrameLayout controlContainer;
    private ImageView share, fullscreen, imgSetting, mute,
            crossButton, next, prev, pip, replay_icon, iv_subtitle_button;
    private RelativeLayout seekForward, seekBack, liveSlateView;
    private TextView seekForwardText, seekBackText;
    private ImageView play, bigPlayICon;
    private TextView textViewAdResume;
    /**
     * Latest media duration taken from onStatus; the seek bar callback returns it from
     * getDuration, and the replay path formats it with stringForTime, which treats it as
     * milliseconds.
     */
    private long duration = 0;
    private View controlView, settingView;
    /**
     * Last code passed to updatePlayPauseButton, or -1 when unknown; onStatus compares against it
     * to skip redundant icon updates, and state 16 resets it to -1 so the next state 5 or 12
     * redraws the button.
     */
    private int lastButtonStatus = -1;
    private TextView mediaTitle, timeCurrent, hours, minutes, seconds, liveStatus;
    private View topView, bottomView, midView;
    private ImageButton liveCircle;
    private ImageView parentThumb, childThumb;
    private SettingsAdapter settingAdapter;
    private MediaConfig config = null;
    private SLPlayer player = null;
    /**
     * Kept so that cancelControlTimer can remove exactly the hide task this class posted.
     */
    private Runnable mRunnable = null;
    /**
     * Built on the thread that constructs the view; destroyControl nulls it and setControl
     * recreates it on the main looper, so the auto-hide helpers check it for null.
     */
    private Handler mHandler = new Handler();
    private boolean isLive = false;
    private boolean isSettingShowing = false;
    private boolean isFullScreen = false;
    /**
     * Set by ad state 22 and cleared by 23; while it is true, the fallback branch of onAdStatus
     * leaves the poster alone.
     */
    private boolean showProgressForceful = false;
    /**
     * Parallel lists for SettingsAdapter: index i of each holds one settings row's heading,
     * current-choice sub-heading and icon. A non-null headingTexts also means the rows are already
     * built, so getSettingAdaptersIfAvailable returns early until destroyControl nulls it.
     */
    private ArrayList<String> headingTexts, subHeadingTexts;
    private ArrayList<Drawable> drawables;
    private ImageView posterImage;
    private TextView tvSubSettingHeading;
    private ImageView ivLeftArrow;
    private View viewDevider;
    private RecyclerView rvSetting;
    private FrameLayout containerSetting;
    private PopupWindow settingWindow;
    /**
     * Remembered button visibility, so hide and show calls made before initControlUI still apply
     * when it binds a freshly inflated layout.
     */
    private boolean isCloseBtn = true;
    private boolean isShareBtn = true;
    private boolean isFSBtn = true;
    private boolean isSettingsBtn = true;
    private boolean isMuteBtn = true;
    private boolean isFastSeek = false;
    private boolean showTitle = false;
    private boolean showPip = false, showNext = false, showPrev = false;
    private Button jumpToLiveDVR;
    private LinearLayout morevideos, timerLayout;
    private TextView recomTimer;

    private ConfigResolver resolver = ConfigResolver.get();
    /**
     * Set on state 13 and cleared after state 12 handling; while it is set, state 20 keeps the
     * recommendation list instead of clearing it.
     */
    private boolean isreplayed = false;
    private RelativeLayout recommendationEndScreen;
    /**
     * Recommendations for the end screen; when it is null or empty, status 3 draws the normal
     * replay icon and state 12 skips the end screen.
     */
    private ArrayList<RecommendVidData> vidDataArrayList = null;
    private RecyclerView recommendation_list;
    /**
     * Countdown before the first recommendation auto-plays; millileft holds the milliseconds left
     * at its last tick so onResume can restart it after onPause cancelled it.
     */
    private CountDownTimer cTimer = null;
    private long millileft = 0l;
    private RelativeLayout recycler_rel_layout;

    public PlayerControl(Context context) {
        this(context, null);
    }

    public PlayerControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates base_layout into this view and binds only the poster and the big play icon; the
     * control layout is added later by setControl, because which one is used depends on the
     * stream.
     */
    public PlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.base_layout, this);
        controlContainer = rootView.findViewById(R.id.controlContainer);
        initBaseUI(rootView);
    }

    /**
     * Any player type other than 6 clears config and player and returns without building views.
     * The settings popup is created focusable and wrap-content sized, then given a dismiss
     * listener. The control layout, seek bar helper and thumbnails are built only when
     * ConfigLoader has a stream for the config id; otherwise config and player are kept but no
     * controls appear.
     */
    @Override
    public void setControl(MediaConfig config, SLPlayer player) {
        if (player.getPlayerType() != 6) {
            this.config = null;
            this.player = null;
            return;
        }

        this.config = config;
        this.player = player;

        // destroyControl nulls the handler, so a control that is set up again after destroy gets a
        // fresh main-looper handler here.
        if (this.mHandler == null)
            this.mHandler = new Handler(Looper.getMainLooper());

        if (config != null) {
            String id = config.getId();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            settingView = inflater.inflate(R.layout.layout_settings, null);

            rvSetting = settingView.findViewById(R.id.rv_setting);
            tvSubSettingHeading = settingView.findViewById(R.id.tv_heading_sub_setting);
            ivLeftArrow = settingView.findViewById(R.id.iv_left_arrow);
            viewDevider = settingView.findViewById(R.id.view_devider);
            rvSetting.setLayoutManager(new LinearLayoutManager(getContext()));
            ivLeftArrow.setOnClickListener(this);
            tvSubSettingHeading.setOnClickListener(this);

            settingWindow = new PopupWindow(settingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            setSettingWindowDismiss(settingWindow);

            // The stream field is shared with onStatus, onClick and the settings code, and several
            // of them test it for null because it stays null when this lookup fails.
            stream = ConfigLoader.get().getStream(config.getId());

            if (stream != null) {
                // getIsLive() == 1 marks a live stream. Simulive streams also use the live layout
                // but can keep isLive false, which is why many branches test both flags.
                isLive = stream.getIsLive() == 1;

                if (isLive || stream.isSimulive()) {
                    controlView = inflater.inflate(R.layout.slk_cntrl_live_view, null);
                } else {
                    controlView = inflater.inflate(R.layout.slk_cntrl_vod_view, null);
                }

                // Clearing first ensures a repeated setControl leaves only one control layout in
                // the container.
                controlContainer.removeAllViews();
                controlContainer.addView(controlView);
                thumbnailView = new ThumbnailView(getContext());

                // The seek bar helper calls back through this anonymous SeekBarCallback: it reads
                // the player state and the duration field, seeks the player, and drives the play
                // icon, the auto-hide timer and the thumbnail preview. It has to exist before
                // initControlUI, which hands it the seek bar view.
                slSeekBar = new SLSeekBar(config, isLive, stream.isSimulive(), new SeekBarCallback() {
                    @Override
                    public int getState() {
                        return player.getState();
                    }

                    @Override
                    public void seekTo(int progress) {
                        player.seekTo(progress);
                    }

                    @Override
                    public long getDuration() {
                        return duration;
                    }

                    @Override
                    public void updatePlayPauseButton(int status) {
                        PlayerControl.this.updatePlayPauseButton(status);
                    }

                    @Override
                    public void cancelControlTimer() {
                        PlayerControl.this.cancelControlTimer();
                    }

                    @Override
                    public void hideAfterTimeout() {
                        PlayerControl.this.hideAfterTimeout();
                    }

                    @Override
                    public void showControl() {
                        PlayerControl.this.showControl();
                    }

                    @Override
                    public void showHidePreview(int progress) {
                        if (thumbnailView != null)
                            thumbnailView.showHidePreview(progress);
                    }

                    @Override
                    public void setVisibility(View view, boolean progress) {
                        PlayerControl.this.setVisibility(view, progress);
                    }

                    @Override
                    public void updatePreview(int progress) {
                        if (thumbnailView != null)
                            thumbnailView.updatePreview(progress);
                    }
                });

                initControlUI(controlView, stream);

                // Starts hidden; the non-forced hide applies because the popup was just created
                // and is not showing, unless the player is in state -10 or 12.
                hideControl(false);

                // Preview thumbnails are initialised only after initControlUI has given
                // thumbnailView its views.
                if (thumbnailView != null)
                    thumbnailView.init(stream, id);
            }
        }
    }

    @Override
    public void setControl(MediaConfig config, SLPlayer player, SLControlListener controlListener) {
        // Stored before delegating, so handleClickEvents can offer next, prev, pip and close
        // clicks to the host first.
        slControlListener = controlListener;
        setControl(config, player);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

        if (cTimer != null) {
            startRecomTimer(millileft);
        }

        if (player == null)
            return;

        if (!isAdInProgress() && player.getState() == 7) {
            showControl(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {

        if (cTimer != null) {
            cTimer.cancel();
        }

        if (player == null)
            return;

        if (AdWrapper.get().isAdInProgress()) {
            return;
        }

        player.getState();
    }

    @Override
    public void destroyControl() {
        if (settingWindow != null)
            settingWindow.dismiss();

        if (cTimer != null) {
            cTimer.cancel();
            cTimer = null;
        }

        if (countDownTimer != null)
            countDownTimer.cancel();

        controlContainer.removeView(controlView);
        controlView = null;

        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        if (thumbnailView != null)
            thumbnailView.resetPreviewParams();

        if (posterImage != null) {
            posterImage.setImageDrawable(null);
        }

        if (headingTexts != null) {
            headingTexts.clear();
            headingTexts = null;
        }
    }

    /**
     * Cancels any pending hide first so repeated calls never stack tasks; the delay comes from the
     * player config's control timeout, and nothing is posted once destroyControl has nulled the
     * handler.
     */
    public void hideAfterTimeout() {
        cancelControlTimer();
        mRunnable = () -> hideControl();
        if (mHandler != null)
            mHandler.postDelayed(mRunnable, ConfigLoader.get().getPlayerConfig().getControlTimeout());
    }

    public void cancelControlTimer() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Unlike showControl(boolean), this shows the overlay even during an ad, while the big play
     * icon is visible or with settings open, and it cancels the auto-hide instead of scheduling
     * one.
     */
    public void showControl() {
        if (rootControlLayout == null) {
            return;
        }

        cancelControlTimer();
        rootControlLayout.setVisibility(View.VISIBLE);
    }

    private void hideControl() {
        hideControl(false);
    }

    @Override
    public void hideControl(boolean forcefully) {
        if (rootControlLayout == null) {
            return;
        }
        if (forcefully) {
            rootControlLayout.setVisibility(View.GONE);
        }
        if (player != null && player.getState() != -10 && player.getState() != 12) {
            if (settingWindow != null && !settingWindow.isShowing()) {
                rootControlLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showControl(boolean toAutoHide) {
        if (!isAdInProgress() && rootControlLayout != null && bigPlayICon.getVisibility() != View.VISIBLE &&  ! isSettingShowing){
            rootControlLayout.setVisibility(View.VISIBLE);
            if (toAutoHide)
                hideAfterTimeout();
        }
    }

    @Override
    public boolean isControlShowing() {
        return rootControlLayout != null && rootControlLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void toggleControlVisibility(boolean autoHide) {
        if (isControlShowing()) {
            hideControl(false);
        } else {
            showControl(autoHide);
        }
    }

    /**
     * A 200 ms alpha fade from 1 to 0; GONE is set only in onAnimationEnd, so the view keeps its
     * place in the layout while it fades.
     */
    private void fadeOutAndHideImage(final ImageView img) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(200);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        img.startAnimation(fadeOut);
    }

    @Override
    public void onStatus(Status status) {

        if (ConfigLoader.showLogs)
            Log.d("PlayerControl", "control status :: " + K.getPlayerStateName(status.currentState));

        if (status != null) {

            if (this.duration != status.duration) {
                this.duration = status.duration;

                if (slSeekBar != null)
                    slSeekBar.setMax();
            }

            if (slSeekBar != null)
                slSeekBar.updatePlaybackProgress(status);

            if (status.currentState == 8) {
                hideControl(false);
            } else if (status.currentState == 48) {
                // States 48 and 51 hide the poster and show the live slate; 49 hides the slate
                // again and stops its countdown, and 50 only hides the poster.
                showPoster(View.GONE, false);
                showLiveSlate();

            } else if (status.currentState == 4 && stream != null && stream.isSimulive()) {
                // For simulive streams, state 4 starts playback at once and shows the stop icon
                // when live and the pause icon otherwise.
                updatePlayPauseButton(isLive ? 4 : 2);
                player.play();
            } else if (status.currentState == 42) {
                // The settings rows may be built here or on state 5; whichever comes first builds
                // them, because the method returns once headingTexts exists.
                getSettingAdaptersIfAvailable();
            } else if (status.currentState == 49) {
                showPoster(View.GONE, false);
                hideLiveSlate();
            } else if (status.currentState == 50) {
                showPoster(View.GONE, false);
            } else if (status.currentState == 51) {
                showPoster(View.GONE, false);
                showLiveSlate();
            } else if (status.currentState == 5) {
                // Re-shows the settings button if it is allowed and draws pause, or stop for live,
                // skipping the redraw if that icon is already stored; then builds the settings
                // rows once.
                setVisibility(imgSetting, isSettingsBtn);
                int playBtnStatus = isLive ? 4 : 2;
                if (lastButtonStatus != playBtnStatus)
                    updatePlayPauseButton(playBtnStatus);
                getSettingAdaptersIfAvailable();
            } else if (status.currentState == 7) {
                showControl(false);
                updatePlayPauseButton(1);
            } else if (status.currentState == 14) {
                hideControl(false);
                // Hides the poster instantly, without the fade that showPoster would use.
                posterImage.setVisibility(View.GONE);
            } else if (status.currentState == 12) {
                // The lastButtonStatus != 3 test makes repeated state 12 reports do nothing once
                // code 3 is stored. Simulive streams hide the controls and show the live slate
                // after the live status refresh; other streams draw the play icon (live) or replay
                // code 3, show the overlay and hide the fast-seek buttons.
                if (lastButtonStatus != 3) {
                    if (imgSetting != null) {
                        imgSetting.setVisibility(View.GONE);
                    }

                    if (stream != null && stream.isSimulive()) {
                        hideControl();
                        stream.updateLiveStatusForSimulive(new IGenericListener() {
                            @Override
                            public void onLoaded(Object data, SAException e) {
                                showLiveSlate();
                            }
                        });
                    } else {
                        updatePlayPauseButton(isLive ? 1 : 3);
                        showControl();
                        if (seekBack != null && seekForward != null) {
                            seekBack.setVisibility(View.GONE);
                            seekForward.setVisibility(View.GONE);
                        }
                        // region Recommendation
                        if (ConfigLoader.get().getPlayerConfig().isRecommendationOn()
                                && ConfigLoader.get().getPlayerConfig().isRecommendInsidePlayer()) {
                            // show recomm
                            if (vidDataArrayList != null && vidDataArrayList.size() > 0) {
                                // Reached only when recommendations are enabled inside the player
                                // and the list is non-empty. setRe(1) and setRsrc(2) are recorded
                                // before the end screen appears, hiding 'more videos' and showing
                                // the timer; the pause path in onClick records setRp(1) and
                                // setRsrc(1) instead.
                                ConfigLoader.get().getPlayerConfig().setRe(1);
                                ConfigLoader.get().getPlayerConfig().setRsrc(2);
                                if (recommendationEndScreen != null) {
                                    recommendationEndScreen.setVisibility(View.VISIBLE);
                                    if (morevideos != null) {
                                        morevideos.setVisibility(View.GONE);
                                    }
                                    if (timerLayout != null) {
                                        timerLayout.setVisibility(View.VISIBLE);
                                    }
                                    loadRecommendationAdapter();
                                    // Moves the list from bottom-aligned to vertically centred
                                    // with a 150 px bottom margin; the pause path in onClick
                                    // applies the reverse rules, so the two must change together.
                                    RelativeLayout.LayoutParams params_rcy = (RelativeLayout.LayoutParams) recycler_rel_layout.getLayoutParams();
                                    params_rcy.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                    params_rcy.addRule(RelativeLayout.CENTER_VERTICAL);
                                    params_rcy.bottomMargin = 150;
                                    recycler_rel_layout.setLayoutParams(params_rcy);
                                    // An 11000 ms countdown whose onFinish plays the first
                                    // recommendation, unless state 1 or a newer countdown cancels
                                    // it first.
                                    startRecomTimer(11000);
                                    play.setVisibility(View.GONE);
                                    if (replay_icon != null) {
                                        replay_icon.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        // endregion
                    }
                    // Cleared after each handled state 12, so a later state 20 may clear the
                    // recommendation list again.
                    isreplayed = false;
                }
            } else if (status.currentState == 18) {
                // States 18 and 19 switch the fullscreen button to its exit and enter icons and
                // update isFullScreen.
                updateFullscreenButton(2);
            } else if (status.currentState == 16) {
                // Forgetting the stored icon lets the next state 5 or 12 redraw the button, and
                // lets state 12 run its end handling again.
                lastButtonStatus = -1;
            } else if (status.currentState == 19) {
                updateFullscreenButton(1);
            } else if (status.currentState == 3) {
                hideControl(false);
            } else if (status.currentState == 11 || status.currentState == 10) {
                // Fast-seek buttons return only for on-demand, non-simulive streams, and only
                // after enableFastSeek.
                if (!isLive && stream != null && !stream.isSimulive() && isFastSeek) {
                    setVisibility(seekBack, true);
                    setVisibility(seekForward, true);
                }
            } else if (status.currentState == 61) {
                // region Recommendation
                if (ConfigLoader.get().getPlayerConfig().isRecommendationOn()
                        && ConfigLoader.get().getPlayerConfig().isRecommendInsidePlayer()) {
                    // State 61 only rebuilds the recommendation adapter; the end screen itself is
                    // shown on state 12 or when pausing.
                    loadRecommendationAdapter();
                }
                // endregion
            } else if (status.currentState == 1) {
                // Cancelling and nulling cTimer stops the pending auto-play and also keeps
                // onResume from restarting it.
                if (cTimer != null) {
                    cTimer.cancel();
                    cTimer = null;
                }
            } else if (status.currentState == 20) {
                if (vidDataArrayList != null) {
                    // The list is cleared only while isreplayed is false; after state 13 it is
                    // kept, so a replay still has recommendations.
                    if (!isreplayed && ConfigLoader.get().getPlayerConfig().isRecommendationOn()) {
                        vidDataArrayList.clear();
                    }
                }
            } else if (status.currentState == 13) {
                // Marks a replay and re-reads the recommendation list when the player is the
                // concrete type that exposes getRecommendVidList.
                isreplayed = true;
                if (player instanceof SlikePlayer2) {
                    if (ConfigLoader.get().getPlayerConfig().isRecommendationOn()) {
                        vidDataArrayList = ((SlikePlayer2) player).getRecommendVidList();
                    }
                }
            } else if (status.currentState == 6) {
                // Resets the end-screen UI: hides the recommendations, replay icon and timer,
                // restores the play button, and hides the poster. If the settings flag is set it
                // hides the settings container and restores the three control groups, since 0 is
                // View.VISIBLE.
                if (recommendationEndScreen != null) {
                    if (ConfigLoader.get().getPlayerConfig().isRecommendationOn())
                        recommendationEndScreen.setVisibility(View.GONE);
                }
                if (morevideos != null) {
                    morevideos.setVisibility(View.GONE);
                }
                if (replay_icon != null) {
                    replay_icon.setVisibility(View.GONE);
                }
                if (timerLayout != null) {
                    timerLayout.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                }
                if (play != null) {
                    play.setVisibility(View.VISIBLE);
                }
                showPoster(View.GONE, false);

                if (isSettingShowing) {
                    containerSetting.setVisibility(View.GONE);
                    isSettingShowing = false;
                    hideControlItem(0);
                }
            }

            // Runs for every non-null status, not only inside the state branches, so the preview
            // image follows buffering; 0 is used when no player is bound.
            long bufferedPos = player != null ? player.getBufferedPosition() : 0;

            if (thumbnailView != null) {
                thumbnailView.getImage(bufferedPos);
            }
        }
    }

    @Override
    public void onAdStatus(AdsStatus adsStatus) {

        // Any ad type other than 4 force-hides the overlay first, whatever the ad state.
        if (adsStatus.adType != 4)
            hideControl(true);

        if (adsStatus.currentState == 22) {
            showProgressForceful = true;
        } else if (adsStatus.currentState == 23) {
            showProgressForceful = false;
        } else if (adsStatus.currentState == 45) {
            // adResumeTime is shown in whole seconds after the ad_in string, for example 5000
            // shows 5, and the pause icon is drawn while the message is visible.
            textViewAdResume.setText(getContext().getString(R.string.ad_in) + " " + (adsStatus.adResumeTime / 1000) + " ");
            textViewAdResume.setVisibility(VISIBLE);
            updatePlayPauseButton(2);
        } else if (adsStatus.currentState == 35) {
            showPoster(View.GONE, false);
            if (textViewAdResume != null) {
                textViewAdResume.setVisibility(GONE);
            }
        } else if (adsStatus.currentState == 46) {
            if (textViewAdResume != null) {
                textViewAdResume.setVisibility(GONE);
            }
        } else if (adsStatus.currentState == 53) {
            hideControl();
            // States 53 and 54 set and clear isDaiAdInProgress, which isAdInProgress reads, so
            // overlay and button toggles stay suppressed between them.
            isDaiAdInProgress = true;
        } else if (adsStatus.currentState == 54) {
            isDaiAdInProgress = false;
        } else if (adsStatus.currentState == 27) {
            // Applies only to ad type 3 with more than 1000 ms of content left; for example,
            // duration 60000 and position 59500 leaves 500, so neither the hide nor the seek to
            // the current position happens.
            if (player != null && player.getDuration() - player.getPosition() > 1000 && adsStatus.adType == 3) {
                hideControl();
                player.seekTo(player.getPosition());
            }
        } else if (!showProgressForceful) {
            showProgressForceful = false;
            showPoster(View.GONE, false);
        }
    }

    @Override
    public void onError(SAException e) {

    }

    /**
     * Maps codes to icons: 1 play, 2 pause, 3 replay, 4 stop; any other code changes no icon but
     * is still stored. Code 3 draws the replay icon only when recommendations are off or none are
     * loaded, and leaves the previous icon otherwise.
     */
    public void updatePlayPauseButton(int status) {
        if (play == null)
            return;
        lastButtonStatus = status;
        if (status == 1) {
            play.setImageResource(R.drawable.ic_slike_player_play);
        } else if (status == 2) {
            play.setImageResource(R.drawable.ic_slike_player_pause);
        } else if (status == 3) {
            if (!ConfigLoader.get().getPlayerConfig().isRecommendationOn() || vidDataArrayList == null || vidDataArrayList.size() <= 0) {
                play.setImageResource(R.drawable.ic_slike_player_replay);
                lastButtonStatus = status;
            }
        } else if (status == 4) {
            play.setImageResource(R.drawable.ic_slike_player_stop);
        }
    }

    @Override
    public void updateMute(boolean mute) {
        if (this.mute == null)
            return;
        if (mute) {
            this.mute.setImageResource(R.drawable.ic_baseline_volume_off_24);
        } else {
            this.mute.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_arrow || v.getId() == R.id.tv_heading_sub_setting) {
            setSettingAdapter();
        } else if (v.getId() == R.id.iv_subtitle_button) {
            // With a subtitle track selected this turns subtitles off; otherwise it reselects
            // track, the last TrackInformation reported for the text type through
            // updateSettingsListener.
            if (textTrackSelectionAdapter != null && textTrackSelectionAdapter.getTrackSelectedIndex() != -1) {
                iv_subtitle_button.setImageResource(R.drawable.ic_subtitle_off);
                textTrackSelectionAdapter.disableSubtitle();
            } else if (textTrackSelectionAdapter != null) {
                iv_subtitle_button.setImageResource(R.drawable.ic_subtitle_on);
                textTrackSelectionAdapter.selectTrack(track);
            }
        } else if (v.getId() == R.id.bigPlayICon) {
            setVisibility(bigPlayICon, false);
            if (player != null)
                player.play();
        } else if (v.getId() == R.id.mute) {
            SlikePlayer2.get().mute(!SlikePlayer2.get().isMuted());
            updateMute(SlikePlayer2.get().isMuted());
        } else if (v.getId() == R.id.play) {
            // Three cases by player state: 14 or 15 resets the time label and hides, 12 restarts
            // playback, and anything else pauses from state 5 or plays. Pausing cancels the
            // auto-hide so the overlay stays up and, with recommendations, shows the list
            // bottom-aligned with 'more videos' visible.
            if (player != null && (player.getState() == 14 || player.getState() == 15)) {
                timeCurrent.setTag("replay");

                // For a 185000 ms duration this gives 00:00 / 03:05; simulive streams keep their
                // existing label.
                String newTime = "00:00 / " + stringForTime(duration);
                if (!stream.isSimulive())
                    timeCurrent.setText(newTime);
                showPoster(View.GONE, false);
                hideControl(false);
            } else if (player != null && player.getState() == 12) {
                player.restart();

                showPoster(View.GONE, false);
                hideControl(true);
                // Live and simulive restarts return before the fast-seek buttons are re-shown,
                // consistent with initControlUI binding them only for on-demand streams.
                if (isLive || stream == null || stream.isSimulive()) {
                    return;
                }
                if (isFastSeek) {
                    setVisibility(seekBack, true);
                    setVisibility(seekForward, true);
                }
            } else {
                showControl(true);
                if (player != null && player.getState() == 5) {
                    player.pause();
                    cancelControlTimer();
                    if (ConfigLoader.get().getPlayerConfig().isRecommendationOn() && ConfigLoader.get().getPlayerConfig().isRecommendInsidePlayer()) {
                        if (vidDataArrayList != null && vidDataArrayList.size() > 0) {
                            loadRecommendationAdapter();
                            ConfigLoader.get().getPlayerConfig().setRp(1);
                            ConfigLoader.get().getPlayerConfig().setRsrc(1);
                            if (recommendationEndScreen != null) {
                                recommendationEndScreen.setVisibility(View.VISIBLE);
                                if (morevideos != null) {
                                    morevideos.setVisibility(View.VISIBLE);
                                }
                            }
                            RelativeLayout.LayoutParams params_rcy = (RelativeLayout.LayoutParams) recycler_rel_layout.getLayoutParams();
                            params_rcy.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                            params_rcy.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params_rcy.bottomMargin = 0;
                            recycler_rel_layout.setLayoutParams(params_rcy);
                        }
                    }
                } else if (player != null) {
                    player.play();
                }
            }
        } else if (v.getId() == R.id.replay_icon) {
            // Same replay and restart handling as the play button, without the pause and play
            // toggle.
            if (player != null && (player.getState() == 14 || player.getState() == 15)) {
                timeCurrent.setTag("replay");

                String newTime = "00:00 / " + stringForTime(duration);
                if (!stream.isSimulive())
                    timeCurrent.setText(newTime);
                showPoster(View.GONE, false);
                hideControl(false);
            } else if (player != null && player.getState() == 12) {
                player.restart();

                showPoster(View.GONE, false);
                hideControl(true);
                if (isLive || stream == null || stream.isSimulive()) {
                    return;
                }
                if (isFastSeek) {
                    setVisibility(seekBack, true);
                    setVisibility(seekForward, true);
                }
            }
        } else if (v.getId() == R.id.next) {
            // When the host listener returns true it has handled the click and nothing else
            // happens; otherwise both navigation buttons are hidden along with the overlay.
            if (handleClickEvents(R.id.next)) return;
            prev.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            hideControl(false);
        } else if (v.getId() == R.id.prev) {
            if (handleClickEvents(R.id.prev)) return;
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            hideControl(false);
        } else if (v.getId() == R.id.pip) {
            if (handleClickEvents(R.id.pip)) return;
            hideControl(false);
        } else if (v.getId() == R.id.fullscreen) {
            if (player != null) {
                player.showFullscreen();
            }
        } else if (v.getId() == R.id.share) {
            if (player != null) {
                player.share();
            }
        } else if (v.getId() == R.id.crossButton) {
            // Unless the host consumes it, the player is closed; outside fullscreen the view's
            // context is cast to Activity and finished, so it must be an Activity there.
            if (handleClickEvents(R.id.crossButton)) return;
            if (isFullScreen) {
                if (player != null) {
                    player.close();
                }
            } else {
                if (player != null) {
                    player.close();
                }
                ((Activity) getContext()).finish();
            }
        } else if (v.getId() == R.id.imgSetting) {
            setSettingAdapter();
        } else if (v.getId() == R.id.dvrButton) {
            // Switches between the live stream and its secondary stream, flipping the time label,
            // live dot and button text; isDVRRunning records which one is selected.
            if (isDVRRunning) {
                isDVRRunning = false;
                timeCurrent.setText("LIVE");
                if (liveCircle != null)
                    liveCircle.setVisibility(VISIBLE);
                if (jumpToLiveDVR != null)
                    jumpToLiveDVR.setText(R.string.gotodvr);
                player.switchToLive();
            } else {
                isDVRRunning = true;
                timeCurrent.setText("");
                if (liveCircle != null)
                    liveCircle.setVisibility(GONE);
                if (jumpToLiveDVR != null)
                    jumpToLiveDVR.setText(R.string.gotolive);
                player.switchToSecondary();
            }
        } else if (v.getId() == R.id.seek_back) {
            if (player != null)
                player.rewind();
        } else if (v.getId() == R.id.seek_forward) {
            if (player != null)
                player.fastForward();
        } else if (v.getId() == R.id.recommendation_end_screen) {
            // A tap on the end-screen backdrop resumes playback only in state 7.
            if (player != null && player.getState() == 7)
                player.play();
        }
    }

    /**
     * False means the live stream is selected; each dvrButton click flips it.
     */
    boolean isDVRRunning = false;

    /**
     * Rounds to the nearest second with (ms + 500) / 1000 and uses H:MM:SS from one hour up, MM:SS
     * below; negative input counts as 0. Example: 3725400 ms gives 3725 s, shown as 1:02:05. The
     * builder and Formatter are created lazily and reused across calls.
     */
    private String stringForTime(long timeMs) {

        if (formatBuilder == null) {
            formatBuilder = new StringBuilder();
        } else {
            formatBuilder.setLength(0);
        }
        if (formatter == null) {
            formatter = new Formatter(formatBuilder, Locale.getDefault());
        }
        if (timeMs < 0) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60L;
        long minutes = totalSeconds / 60L % 60L;
        long hours = totalSeconds / 3600L;
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private StringBuilder formatBuilder;
    private Formatter formatter;

    /**
     * Also sets the overlay: it becomes visible only for a VISIBLE request with fromSetPoster
     * true, and GONE otherwise. During an ad the poster is hidden at once; otherwise showing is
     * instant, hiding fades, and nothing happens when the poster already has the requested
     * visibility.
     */
    private void showPoster(int visibility, boolean fromSetPoster) {
        if (rootControlLayout != null) {
            rootControlLayout.setVisibility(visibility == View.VISIBLE && fromSetPoster ? View.VISIBLE : View.GONE);
        }
        if (posterImage == null) {
            return;
        }

        if (isAdInProgress()) {
            posterImage.setVisibility(View.GONE);
        } else if (posterImage != null && posterImage.getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                posterImage.setVisibility(visibility);
            } else {
                fadeOutAndHideImage(posterImage);
            }
        }
    }

    @Override
    public void hideSettingButton() {
        if (imgSetting != null)
            imgSetting.setVisibility(View.GONE);
        isSettingsBtn = false;
    }

    @Override
    public void hideMuteButton() {
        if (mute != null)
            mute.setVisibility(View.GONE);
        isMuteBtn = false;
    }

    @Override
    public void hideCloseButton() {
        if (crossButton != null)
            crossButton.setVisibility(View.GONE);
        isCloseBtn = false;
    }

    @Override
    public void hideShareButton() {
        if (share != null)
            share.setVisibility(View.GONE);
        isShareBtn = false;
    }

    @Override
    public void hideFullScreenButton() {
        if (fullscreen != null)
            fullscreen.setVisibility(View.GONE);
        isFSBtn = false;
    }

    @Override
    public void enableFastSeek() {
        isFastSeek = true;
        if (seekBack != null)
            seekBack.setVisibility(View.VISIBLE);

        if (seekForward != null)
            seekForward.setVisibility(View.VISIBLE);
    }

    /**
     * True when the ad wrapper reports an ad, the flag set by ad state 53 is on, or the IMA state
     * is LOADED or PLAYING, so a loaded IMA ad that has not started yet already counts.
     */
    private boolean isAdInProgress() {
        if (AdWrapper.get().isAdInProgress() || isDaiAdInProgress) {
            return true;
        } else {
            ImaAdState state = ImaAdState.INSTANCE;
            if (state.getCurrentState() instanceof ImaAdState.State.LOADED ||
                    state.getCurrentState() instanceof ImaAdState.State.PLAYING) {
                return true;
            }
        }

        return false;
    }

    /**
     * 1 selects the enter icon and clears isFullScreen, 2 selects the exit icon and sets it; other
     * values, or a missing button, change nothing. isFullScreen decides whether the close button
     * also finishes the Activity.
     */
    private void updateFullscreenButton(int full) {
        if (fullscreen != null) {
            if (full == 1) {
                isFullScreen = false;
                fullscreen.setImageResource(R.drawable.ic_fullscreen_enter);
                if (mediaTitle != null && mediaTitle.getVisibility() == View.VISIBLE) {
                    mediaTitle.setVisibility(View.VISIBLE);
                }
            } else if (full == 2) {
                isFullScreen = true;
                fullscreen.setImageResource(R.drawable.ic_fullscreen_exit);
                if (mediaTitle != null && mediaTitle.getVisibility() == View.VISIBLE) {
                    mediaTitle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A null or empty url returns before anything else; otherwise the loader targets the poster,
     * and showPoster makes it visible at once while also hiding the overlay.
     */
    private void loadPosterImage(String url) {
        if (TextUtils.isEmpty(url))
            return;

        if (posterImage != null) {
            ImageLoader.INSTANCE.with(CoreUtilsBase.getLastContextUsingReflection())
                    .load(url)
                    .into(posterImage);
        }

        showPoster(View.VISIBLE, false);
    }

    public void loadImageResource(int drawable, ImageView imageView) {
        imageView.setImageResource(
                drawable);
    }

    /**
     * The big play icon is shown only when autoplay is off, and while it is visible
     * showControl(boolean) refuses to show the overlay; tapping it hides the icon and starts
     * playback.
     */
    private void initBaseUI(View rootView) {
        bigPlayICon = rootView.findViewById(R.id.bigPlayICon);
        posterImage = rootView.findViewById(R.id.img_video_poster);
        bigPlayICon.setOnClickListener(this);

        boolean autoPlay = ConfigLoader.get().getPlayerConfig().isAutoPlay();
        bigPlayICon.setVisibility(autoPlay ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies the given visibility value to the three control groups; 0, View.VISIBLE, shows them.
     */
    private void hideControlItem(int rid) {
        if (topView != null)
            topView.setVisibility(rid);
        if (bottomView != null)
            bottomView.setVisibility(rid);
        if (midView != null)
            midView.setVisibility(rid);
    }

    /**
     * Header row of the settings popup (back arrow, title, divider), shown for sub-lists and
     * hidden for the top-level list.
     */
    private void setHeaderVisibility(String title, int rid) {
        if (ivLeftArrow != null)
            ivLeftArrow.setVisibility(rid);

        if (tvSubSettingHeading != null) {
            tvSubSettingHeading.setVisibility(rid);
            tvSubSettingHeading.setText(title);
        }

        if (viewDevider != null)
            viewDevider.setVisibility(rid);
    }

    /**
     * Builds the rows once per setup. Each adapter the player offers adds a row in the fixed order
     * subtitle, audio, speed, quality, and its index goes into the matching PositionInSetting
     * field so updateSettingsListener can replace that row's sub-heading. Speed is offered only
     * for on-demand, non-simulive streams. Example: audio and quality only gives audio 0 and
     * quality 1, with text and speed at -1.
     */
    private void getSettingAdaptersIfAvailable() {

        if (headingTexts != null || player == null)
            return;

        headingTexts = new ArrayList<>();
        subHeadingTexts = new ArrayList<>();
        drawables = new ArrayList<>();


        textTrackSelectionAdapter = player.getTextTrackAdapter(updateSettingsListener);
        audioTrackSelectionAdapter = player.getAudioTrackSelectionAdapter(updateSettingsListener);
        playbackSpeedAdapter = null;
        if (!isLive && stream != null && !stream.isSimulive()) {
            playbackSpeedAdapter = player.getPlaybackSpeedAdapter(updateSettingsListener);
        }
        playbackQualityAdapter = player.getPlaybackQualityAdapter(updateSettingsListener);

        int counter = -1;
        audioPositionInSetting = -1;
        textPositionInSetting = -1;
        qualityPositionInSetting = -1;
        speedPositionInSetting = -1;
        if (textTrackSelectionAdapter != null) {
            counter++;
            textPositionInSetting = counter;
            headingTexts.add(getContext().getResources().getString(R.string.txt_subtitle));
            drawables.add(getContext().getResources().getDrawable(R.drawable.ic_subtitles));
            subHeadingTexts.add(textTrackSelectionAdapter.getSelectedTrackName());
        }
        if (audioTrackSelectionAdapter != null) {
            counter++;
            audioPositionInSetting = counter;
            headingTexts.add(getContext().getResources().getString(R.string.txt_audio));
            drawables.add(getContext().getResources().getDrawable(R.drawable.ic_audio_setting));
            subHeadingTexts.add(audioTrackSelectionAdapter.getSelectedTrackName());
        }
        if (playbackSpeedAdapter != null) {
            counter++;
            speedPositionInSetting = counter;
            headingTexts.add(getContext().getResources().getString(R.string.txt_speed));
            drawables.add(getContext().getResources().getDrawable(R.drawable.ic_playback_speed));
            subHeadingTexts.add(playbackSpeedAdapter.getSelectedText());
        }
        if (playbackQualityAdapter != null) {
            counter++;
            qualityPositionInSetting = counter;
            headingTexts.add(getContext().getResources().getString(R.string.txt_quality));
            drawables.add(getContext().getResources().getDrawable(R.drawable.ic_video_quality));
            subHeadingTexts.add(playbackQualityAdapter.getSelectedText());
        }

        if (textTrackSelectionAdapter == null) {
            iv_subtitle_button.setVisibility(View.GONE);
        } else {
            iv_subtitle_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last text track reported by updateSettingsListener; the subtitle button reuses it to turn
     * captions back on.
     */
    private TracksInfoProvider.TrackInformation track;

    // track types: 1 audio, 2 quality, 3 speed, 4 text
    UpdateSettingsListener updateSettingsListener = new UpdateSettingsListener() {
        @Override
        public void updateItem(int trackType, String currentString, TracksInfoProvider.TrackInformation trackInformation) {
            if (trackType == 1) {
                if (audioPositionInSetting == -1) {
                    audioPositionInSetting = subHeadingTexts.size();
                    subHeadingTexts.add(currentString);
                } else
                    subHeadingTexts.set(audioPositionInSetting, currentString);
            } else if (trackType == 4) {
                if (trackInformation != null) {
                    track = trackInformation;
                }
                if (currentString.equalsIgnoreCase("none")) {
                    iv_subtitle_button.setImageResource(R.drawable.ic_subtitle_off);
                } else
                    iv_subtitle_button.setImageResource(R.drawable.ic_subtitle_on);
                if (textPositionInSetting == -1)
                    return;
                // Appends when the list is still empty, since set(0, ...) on an empty ArrayList
                // throws IndexOutOfBoundsException.
                if (subHeadingTexts.size() == 0 && textPositionInSetting == 0) {
                    subHeadingTexts.add(currentString);
                } else
                    subHeadingTexts.set(textPositionInSetting, currentString);
            } else if (trackType == 2) {
                if (qualityPositionInSetting == -1) {
                    qualityPositionInSetting = subHeadingTexts.size();
                    subHeadingTexts.add(currentString);
                } else
                    subHeadingTexts.set(qualityPositionInSetting, currentString);
            } else if (trackType == 3) {
                if (speedPositionInSetting == -1) {
                    speedPositionInSetting = subHeadingTexts.size();
                    subHeadingTexts.add(currentString);
                } else
                    subHeadingTexts.set(speedPositionInSetting, currentString);
            }
            if (settingWindow != null) {
                settingWindow.dismiss();
            }
        }
    };
    /**
     * -1 means the settings list has no row for that track type.
     */
    private int audioPositionInSetting = -1, textPositionInSetting = -1,
            qualityPositionInSetting = -1, speedPositionInSetting = -1;
    /**
     * Pixel offsets from 34 dp and 6 dp that place the popup inside this view's bottom and right
     * edges and also cap its size.
     */
    private int settingWindowBottomMargin = CoreUtilsBase.dp2Pixel(34), settingWindowRightMargin = CoreUtilsBase.dp2Pixel(6);

    private void displaySettingsWindow(RecyclerView.Adapter adapter, String title) {
        // The top-level SettingsAdapter hides the header; a sub-list shows it and reserves 50 dp
        // of extra height for it. The popup is dismissed and reshown so the new size takes effect,
        // and that dismissal also fires the listener that calls showControl(true).
        int heightExtra = 0;
        if (adapter instanceof SettingsAdapter) {
            setHeaderVisibility(title, View.GONE);
        } else {
            heightExtra = CoreUtilsBase.dp2Pixel(50);
            setHeaderVisibility(title, View.VISIBLE);
        }
        rvSetting.setAdapter(adapter);

        updateSettingsWindowSize(heightExtra);
        settingWindow.dismiss();
        // Right-aligns the popup: for a 1080 px wide view, a 400 px popup and an 18 px margin, x =
        // 662.
        int x = getWidth() - settingWindow.getWidth() - this.settingWindowRightMargin;
        int y = -settingWindow.getHeight() - settingWindowBottomMargin;
        settingWindow.showAsDropDown(this, x, y);//show in Top right area
    }

    private void updateSettingsWindowSize(int heightExtra) {

        //allow the parent to match the child and then child will decide what is in parent If there was any space left
        // if there was space left handle it further by parent using gravity or alignParent attribute
        rvSetting.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // The natural list width, capped at the view width minus both side margins; for example,
        // 1080 px with 18 px margins caps it at 1044.
        int width = Math.min(getWidth() - (settingWindowRightMargin * 2) //margin
                , rvSetting.getMeasuredWidth());
        settingWindow.setWidth(width);

        // The same cap for height, with heightExtra added for the header; for example, a 700 px
        // view with a 100 px margin caps it at 500.
        int height = Math.min(getHeight() - (settingWindowBottomMargin * 2) //making some space from top and bottom under the cursor
                , rvSetting.getMeasuredHeight() + heightExtra);
        settingWindow.setHeight(height);
    }

    private void setSettingAdapter() {
        // Builds a fresh top-level list from the current rows each time. A row click matches the
        // heading text against the localized strings to pick a sub-adapter: quality and speed
        // reuse the stored adapters, while audio and subtitle ask the player for new ones. A
        // heading with no adapter, such as speed while playbackSpeedAdapter is null, leaves the
        // popup unchanged.
        settingAdapter = new SettingsAdapter(subHeadingTexts, headingTexts, drawables, (position) -> {
            RecyclerView.Adapter adapter = null;
            if (headingTexts.get(position).equalsIgnoreCase(getContext().getResources().getString(R.string.txt_quality))) {
                adapter = playbackQualityAdapter;
            } else if (headingTexts.get(position).equalsIgnoreCase(getContext().getResources().getString(R.string.txt_audio))) {
                adapter = player.getAudioTrackSelectionAdapter(updateSettingsListener);
            } else if (headingTexts.get(position).equalsIgnoreCase(getContext().getResources().getString(R.string.txt_subtitle))) {
                adapter = player.getTextTrackAdapter(updateSettingsListener);
            } else if (headingTexts.get(position).equalsIgnoreCase(getContext().getResources().getString(R.string.txt_speed))) {
                adapter = playbackSpeedAdapter;
            }

            if (adapter != null) {
                settingWindow.dismiss();
                displaySettingsWindow(adapter, headingTexts.get(position));
            }
        });
        displaySettingsWindow(settingAdapter, "");
    }

    private void setSettingWindowDismiss(PopupWindow popupWindow) {
        // Each dismissal, including the internal ones before a reshow or after a track change,
        // reshows the controls with auto-hide.
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showControl(true);
                }
            });
        }
    }

    private void initControlUI(View rootView, Stream stream) {
        // Binds and wires the views of whichever layout setControl inflated, applying the
        // remembered button flags. It reads config and stream, so both must be non-null; for live
        // streams the seek bar is hidden, the time label shows the live string, and the
        // secondary-stream button appears only when the video has a secondary.
        rootControlLayout = rootView.findViewById(R.id.rootControlLayout);
        topView = rootView.findViewById(R.id.header_view);
        bottomView = rootView.findViewById(R.id.centerControl);
        midView = rootView.findViewById(R.id.bottom_holder);
        iv_subtitle_button = rootView.findViewById(R.id.iv_subtitle_button);
        iv_subtitle_button.setOnClickListener(this);

        play = rootView.findViewById(R.id.play);
        play.setOnClickListener(this);

        replay_icon = rootView.findViewById(R.id.replay_icon);
        if (replay_icon != null) {
            replay_icon.setOnClickListener(this);
        }

        pip = rootView.findViewById(R.id.pip);
        pip.setOnClickListener(this);
        setVisibility(pip, showPip);

        mute = rootView.findViewById(R.id.mute);
        mute.setOnClickListener(this);
        setVisibility(mute, isMuteBtn);

        try {
            // Throwing here skips the on-demand-only views for live, simulive or missing streams,
            // so next, prev and the seek views are not bound in those layouts.
            if (isLive || stream == null || stream.isSimulive())
                throw new Exception();

            next = rootView.findViewById(R.id.next);
            next.setOnClickListener(this);
            setVisibility(next, showNext);

            prev = rootView.findViewById(R.id.prev);
            prev.setOnClickListener(this);
            setVisibility(prev, showPrev);

            seekBackText = rootView.findViewById(R.id.seek_back_text);

            // Shows the configured skip in whole seconds, for example a rewind of 10000 ms shows
            // 10.
            if (seekBackText != null)
                seekBackText.setText(String.valueOf(ConfigLoader.get().getPlayerConfig().getRewind() / 1000));

            seekBack = rootView.findViewById(R.id.seek_back);

            if (seekBack != null)
                seekBack.setOnClickListener(this);
            setVisibility(seekBack, isFastSeek);

            seekForwardText = rootView.findViewById(R.id.seek_forward_text);

            if (seekForwardText != null)
                seekForwardText.setText(String.valueOf(ConfigLoader.get().getPlayerConfig().getForward() / 1000));

            seekForward = rootView.findViewById(R.id.seek_forward);

            if (seekForward != null)
                seekForward.setOnClickListener(this);
            setVisibility(seekForward, isFastSeek);
        } catch (Exception ignored) {
        }

        fullscreen = rootView.findViewById(R.id.fullscreen);
        fullscreen.setOnClickListener(this);
        setVisibility(fullscreen, isFSBtn);

        share = rootView.findViewById(R.id.share);
        share.setOnClickListener(this);
        setVisibility(share, isShareBtn);

        crossButton = rootView.findViewById(R.id.crossButton);
        crossButton.setOnClickListener(this);
        setVisibility(crossButton, isCloseBtn);

        imgSetting = rootView.findViewById(R.id.imgSetting);
        imgSetting.setOnClickListener(this);
        setVisibility(imgSetting, isSettingsBtn);

        timeCurrent = rootView.findViewById(R.id.tv_video_time);
        liveCircle = (ImageButton) rootView.findViewById(R.id.liveCircle);

        mediaTitle = rootView.findViewById(R.id.tv_media_title);
        // The title is parsed as HTML, so markup in it renders as styling.
        mediaTitle.setText(Html.fromHtml(resolver.getMediaTitle(config)));

        if (showTitle) {
            mediaTitle.setVisibility(View.VISIBLE);
        } else {
            mediaTitle.setVisibility(View.INVISIBLE);
        }

        textViewAdResume = rootView.findViewById(R.id.textViewAdResume);

        SeekBar seekBar = rootView.findViewById(R.id.mediacontroller_progress);

        if (stream.getIsLive() == 1) {
            timeCurrent.setText(R.string.live);
            seekBar.setVisibility(View.GONE);
            timeCurrent.setVisibility(View.VISIBLE);
            if (stream.getVideo(config).hasSecondary()) {
                jumpToLiveDVR = rootView.findViewById(R.id.dvrButton);
                jumpToLiveDVR.setText(R.string.gotodvr);
                jumpToLiveDVR.setVisibility(VISIBLE);
                jumpToLiveDVR.setOnClickListener(this);
            }
        }

        containerSetting = findViewById(R.id.containerSetting);
        containerSetting.setVisibility(View.GONE);

        RelativeLayout relativeLayoutPreview = rootView.findViewById(R.id.layoutPreview);
        ImageView imgSeekPreview = rootView.findViewById(R.id.imgSeekPreview);
        TextView tvPreviewTime = rootView.findViewById(R.id.tvPreviewTime);

        // A config poster takes priority over the stream image; loadPosterImage ignores an empty
        // url.
        if (config.getPoster() != null) {
            loadPosterImage(config.getPoster().toString());
        } else {
            loadPosterImage(stream.getImage());
        }

        // The seek bar helper gets its views only when isLive is false, which includes simulive
        // streams.
        if (!isLive && slSeekBar != null)
            slSeekBar.initUI(seekBar, timeCurrent);
        if (thumbnailView != null)
            thumbnailView.initUI(tvPreviewTime, imgSeekPreview, seekBar, relativeLayoutPreview);

        // region simulive
        liveSlateView = rootView.findViewById(R.id.liveSlateView);
        parentThumb = rootView.findViewById(R.id.parentThumb);
        childThumb = rootView.findViewById(R.id.childThumb);
        liveStatus = rootView.findViewById(R.id.liveText);
        hours = rootView.findViewById(R.id.hours);
        minutes = rootView.findViewById(R.id.minutes);
        seconds = rootView.findViewById(R.id.seconds);

        countdownTimerLayout = rootView.findViewById(R.id.countDownTimer);
        // endregion

        // region Recommendation
        recommendationEndScreen = rootView.findViewById(R.id.recommendation_end_screen);
        if (recommendationEndScreen != null) {
            recommendationEndScreen.setOnClickListener(this);
        }
        recycler_rel_layout = rootView.findViewById(R.id.recycler_rel_layout);
        recommendation_list = rootView.findViewById(R.id.recommendation_recycler);
        morevideos = rootView.findViewById(R.id.morevideos);
        recomTimer = rootView.findViewById(R.id.recomTimer);
        timerLayout = rootView.findViewById(R.id.timerLayout);
        // endregion
    }

    // region simulive
    private CountDownTimer countDownTimer;
    private Stream stream;

    /**
     * Falls back from poster to thumb to image, skipping null or empty values, and returns an
     * empty string when all three are empty.
     */
    private String getPosterUrl(Stream s) {
        String url = !TextUtils.isEmpty(s.getPoster()) ? s.getPoster() :
                (!TextUtils.isEmpty(s.getThumb()) ? s.getThumb() :
                        (!TextUtils.isEmpty(s.getImage()) ? s.getImage() : "")
                );
        return url;
    }

    private void showLiveSlate() {
        // Force-hides the controls and shows the slate, then re-reads the stream by config id to
        // get its current live status; with no status only the slate is shown. Status -1 counts
        // down to the event time and 0 shows the ended text; any other value leaves the countdown
        // and text as they were.
        hideControl(true);

        if (liveSlateView != null) {
            liveSlateView.setVisibility(View.VISIBLE);
        }
        Stream stream = ConfigLoader.get().getStream(config.getId());
        LiveStatusMDO liveStatusMDO = stream.getLiveStatusMDO();
        if (liveStatusMDO == null) return;

        loadLiveSlateBackground(stream);

        // event status: -1 scheduled, 0 ended
        if (liveStatusMDO.getEvtstatus() == -1) {
            liveStatus.setVisibility(View.GONE);
            countdownTimerLayout.setVisibility(View.VISIBLE);
            if (stream.isSimulive()) {
                // Simulive counts down from server time; if the reply is null or not a number, the
                // device clock in seconds is used instead. Example: event time 1000 with server
                // time 900 gives a 100 s countdown.
                stream.getCurrentServerTime(new IGenericListener() {
                    @Override
                    public void onLoaded(Object data, SAException e) {
                        long currentServerTime = 0;

                        try {
                            currentServerTime = Long.parseLong(data.toString());
                            startTimer(stream, liveStatusMDO.getEvttime() - currentServerTime);
                        } catch (Exception ee) {
                            startTimer(stream, ((liveStatusMDO.getEvttime() - (System.currentTimeMillis() / 1000))));
                        }
                    }
                });

            } else {
                startTimer(stream, ((liveStatusMDO.getEvttime() - (System.currentTimeMillis() / 1000))));
            }
        } else if (liveStatusMDO.getEvtstatus() == 0) {
            liveStatus.setVisibility(View.VISIBLE);
            countdownTimerLayout.setVisibility(View.GONE);
            liveStatus.setText("Live event has been ended");
            liveStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    private void hideLiveSlate() {
        liveSlateView.setVisibility(View.GONE);
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    private void startTimer(Stream s, long time) {
        // time is in seconds; an earlier countdown is cancelled so only one updates the labels.
        // Each one-second tick splits the remainder into hours, minutes and seconds, so 3725000 ms
        // shows 01, 02, 05. On finish a simulive stream hides the slate and starts playSimulive
        // with the stored config.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                hours.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                minutes.setText(String.format("%02d", (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))));
                seconds.setText(String.format("%02d", (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
            }

            public void onFinish() {
                //show play and hide the live status/timer
                if (s.isSimulive()) {
                    hideLiveSlate();
                    if (player != null && config != null) {
                        player.playSimulive(config);
                    }
                }
            }
        };

        countDownTimer.start();
    }

    private void loadLiveSlateBackground(Stream stream) {
        // Without any url, both slate images get the bundled background; with a url, only
        // parentThumb receives the loaded bitmap on success, and errors are ignored. Both layers
        // are dimmed to 0.3 and 0.5 alpha in either case.
        String imageUrl = PlayerControl.this.getPosterUrl(stream);

        if (TextUtils.isEmpty(imageUrl)) {
            loadImageResource(R.drawable.background, parentThumb);
            loadImageResource(R.drawable.background, childThumb);
        } else {
            ImageLoader.INSTANCE.with(CoreUtilsBase.getLastContextUsingReflection())
                    .load(imageUrl)
                    .setCallback(new ImageCallback() {
                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (parentThumb != null)
                                parentThumb.setImageBitmap(bitmap);
                        }
                    });
        }

        parentThumb.setAlpha(0.3f);
        childThumb.setAlpha(0.5f);
    }
    // endregion

    private boolean handleClickEvents(int id) {
        // Lets the host listener act first on pip, next, prev and close; a true return means it
        // handled the click and onClick stops. It returns false when there is no listener or for
        // any other id.
        if (slControlListener != null) {
            if (R.id.pip == id) {
                return slControlListener.onPipClick(id);
            } else if (R.id.next == id) {
                return slControlListener.onNextClick(id);
            } else if (R.id.prev == id) {
                return slControlListener.onPrevClick(id);
            } else if (R.id.crossButton == id) {
                return slControlListener.onCloseButton(id);
            }
        }
        return false;
    }

    /**
     * Stays null unless the three-argument setControl supplied a listener.
     */
    private SLControlListener slControlListener;

    /**
     * Ignores null views and does nothing at all while an ad is in progress, so requests made then
     * are dropped rather than deferred; for example, a state 5 arriving during an ad will not
     * re-show the settings button.
     */
    public void setVisibility(View v, boolean show) {
        if (v == null) return;

        if (isAdInProgress()) return;

        if (show) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(GONE);
        }
    }

    private boolean isDaiAdInProgress = false;

    @Override
    public void showNextButton() {
        showNext = true;
        if (next != null)
            next.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNextButton() {
        showNext = false;
        if (next != null)
            next.setVisibility(View.GONE);
    }

    @Override
    public void showPrevButton() {
        showPrev = true;
        if (prev != null)
            prev.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePrevButton() {
        showPrev = false;
        if (prev != null)
            prev.setVisibility(View.GONE);
    }

    @Override
    public void showPipButton() {
        showPip = true;
        if (pip != null)
            pip.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePipButton() {
        showPip = false;
        if (pip != null)
            pip.setVisibility(View.GONE);
    }

    @Override
    public void showTitle() {
        showTitle = true;
        if (mediaTitle != null)
            mediaTitle.setVisibility(View.VISIBLE);
    }

    public void loadRecommendationAdapter() {
        // Refreshes the list from the player when it is the type that exposes getRecommendVidList
        // and, if the list is non-empty, installs a new horizontal adapter; an empty list leaves
        // the previous adapter in place. Tapping an item passes it to the player and records its
        // msid in the user config.
        if (player instanceof SlikePlayer2) {
            vidDataArrayList = ((SlikePlayer2) player).getRecommendVidList();
        }
        if (vidDataArrayList != null && vidDataArrayList.size() > 0) {
            RecommendationAdapter mAdapter = new RecommendationAdapter(vidDataArrayList, new RecommendationAdapter.RecommendListener() {
                @Override
                public void onRecommendItem(RecommendVidData vidData) {
                    if (player != null)
                        player.onRecommendClick(vidData);
                    ConfigLoader.get().getUserConfig().setMsid(String.valueOf(vidData.getMsid()));
                }
            });
            recommendation_list.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(CoreUtilsBase.getLastContextUsingReflection(), LinearLayoutManager.HORIZONTAL, false);
            recommendation_list.setLayoutManager(mLayoutManager);
            recommendation_list.setAdapter(mAdapter);
        }
    }

    private void startRecomTimer(long time) {
        // Replaces any running countdown. Each tick saves millileft for onResume and shows whole
        // seconds left, for example 8400 ms shows 8; on finish the first recommendation is played
        // if the list is non-empty and a player is bound.
        if (cTimer != null)
            cTimer.cancel();
        cTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                millileft = millisUntilFinished;
                long res = millisUntilFinished / 1000;
                recomTimer.setText(String.valueOf(res));
            }

            public void onFinish() {
                if (vidDataArrayList != null) {
                    if (vidDataArrayList.size() > 0 && player != null) {
                        player.onRecommendClick(vidDataArrayList.get(0));
                    }
                }
            }
        }.start();
    }
}
