/*
 * Hosts a player view inside a RelativeLayout, hands a VideoItem's media config to the shared
 * SlikePlayer2 instance, and reacts to that player's status and ad callbacks by toggling progress,
 * error, navigation and pip views and sending analytics events. The flow is that play2 writes
 * settings into ConfigLoader and records the content id in PlaybackState, then startPlayback calls
 * playMedia with this view as the status listener, and from then on onStatus and onAdStatus drive
 * the UI and tracking. The controlsHidden flag, set when status 20 arrives, decides whether later
 * updates are forwarded to the PlayerView and gesture control. Call setCallbacks and
 * setRequiredValues before play2 so listener calls and tracking labels are in place when the first
 * statuses arrive.
 */
package com.ixvevel.np.shared.ui.slike

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.ixvevel.np.nplogger.Logger as NpLogger
import com.ixvevel.np.shared.R

import utils.ViewUtils

import `in`.slike.player.ui.views.PlayerView
import `in`.slike.player.v3.SLControl
import `in`.slike.player.v3.SLControlListener
import `in`.slike.player.v3.SlikePlayer2
import `in`.slike.player.v3.gestures.SlikeGestureControl
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.ui.RenderingObjects
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

import text.StringUtils

import video.PlaybackState
import video.VideoItem

import analytics.Analytics
import analytics.BundleTracker
import zo.DeepLinkNavigator
import zo.Tracker

/**
 * Implements IMediaStatus and SLControlListener itself, so the same instance is passed as the
 * listener both to playMedia and to the controls' setControl.
 */
public class SlikeCustomVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), IMediaStatus, SLControlListener {

    /**
     * Set only by play2, then read by startPlayback, tracking and the status 20 setup; resetState
     * does not clear it.
     */
    private var currentItem: VideoItem? = null
    private var playerView: PlayerView? = null
    /**
     * Created at most once, and only when gestures are enabled in config and an activity is found;
     * otherwise it stays null, so every use goes through a null-safe call.
     */
    private var gestureControl: SlikeGestureControl? = null

    private var fullScreenCallback: FullScreenCallback? = null
    private var listener: VideoActionListener? = null

    /**
     * Used so the full-screen callbacks run on the main thread, whichever thread delivered the
     * status.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // States
    private var firstStatusHandled = false
    /**
     * Set on status 20 and reset by resetState; while true, status and ad updates are not
     * forwarded to playerView or gestureControl, though tracking still runs.
     */
    private var controlsHidden = false
    private var adRunning = false
    private var pending = false
    private var restored = false

    /**
     * Supplies the screen path, user action and event label for tracking; when null the label
     * falls back to "videoShowDetail" and the path pieces are passed to appendStrings as null.
     */
    private var requiredValues: RequiredValues? = null

    /**
     * The prev, next, close and pip methods are called from control clicks; onContentReady is
     * called on status 21 and onFirstStatus on status 15.
     */
    public interface VideoActionListener {
        fun onPrevRequested()
        fun onNextRequested()
        fun onCloseRequested()
        fun onContentReady()
        fun onFirstStatus()
        fun onPipRequested()
    }

    public interface FullScreenCallback {
        fun onEnterFullScreen(view: PlayerView?)
        fun onExitFullScreen(view: PlayerView?)
    }

    public data class RequiredValues(
        public val appScreenPath: String?,
        public val videoEventLabel: String?,
        public val userAction: String?
    )

    /**
     * Inflates during construction, so playerView exists before any call to play2.
     */
    init {
        initPlayerView()
    }

    private fun initPlayerView() {
        try {
            // If inflation fails the error is only logged and playerView stays null, which makes
            // play2, startPlayback and onStatus return early.
            val inflatedView = LayoutInflater.from(context).inflate(R.layout.custom_slike_player, this, true)
            playerView = inflatedView.rootView.findViewById(R.id.playerView)
        } catch (e: Exception) {
            NpLogger.log(e)
        }
    }

    public fun getPlayerView(): PlayerView? {
        return playerView
    }

    /**
     * Any exception, including one from the config lookup, is swallowed and leaves gestureControl
     * unchanged.
     */
    private fun initGestureControl(container: ViewGroup?, slControl: SLControl?) {
        if (container == null || getContext() == null) return
        try {
            // play2 sets isGestureEnable to true before playback starts, so this check normally
            // passes during a play2-started session.
            if (!ConfigLoader.get().getPlayerConfig().isGestureEnable) return
            if (gestureControl == null) {
                val activity = ViewUtils.findActivity(context)
                gestureControl = if (activity != null) {
                    SlikeGestureControl(activity, container, slControl)
                } else {
                    null
                }
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * The clicked view is ignored; every click toggles control visibility.
     */
    private fun toggleControlsOnClick(playerView: PlayerView, v: View) {
        playerView.getControl().toggleControlVisibility(true)
    }

    /**
     * Passes the inner PlayerView, not this layout, to the callback, and does nothing when no
     * callbacks were set.
     */
    private fun notifyEnterFullScreen(player: SlikeCustomVideoPlayer) {
        val player2 = player
        if (player2.fullScreenCallback != null) {
            player2.fullScreenCallback!!.onEnterFullScreen(player2.playerView)
        }
    }

    private fun notifyExitFullScreen(player: SlikeCustomVideoPlayer) {
        val player2 = player
        if (player2.fullScreenCallback != null) {
            player2.fullScreenCallback!!.onExitFullScreen(player2.playerView)
        }
    }

    /**
     * Does nothing if any precondition is missing. Otherwise it stops whatever the shared player
     * is doing before reconfiguring it, because every instance of this view drives the same
     * SlikePlayer2. forceMuteAd only sets the initial ad mute flag.
     */
    public fun play2(item: VideoItem?, contentId: String?, forceMuteAd: Boolean = false) {
        val videoItem = item
        if (context == null || playerView == null || videoItem == null || SlikePlayer2.get() == null) return

        try {
            SlikePlayer2.get().stop()

            val configLoader = ConfigLoader.get()
            configLoader.setNewAdPlayer(true)
            configLoader.getPlayerConfig().isGestureEnable = true
            // Ad skipping is decided by the item for each playback, not fixed globally.
            configLoader.getPolicyEnforceConfig().skipAds(videoItem.shouldSkipAds(getContext()))
            configLoader.getPageConfig().setSection(videoItem.section())
            configLoader.getPlayerConfig().setAutoPlay(true)
            configLoader.getPlayerConfig().shouldPrefetch(false)
            configLoader.getPlayerConfig().setInitialMuteAd(forceMuteAd)
            configLoader.getPageConfig().setPageSection(videoItem.pageSection())
            configLoader.getPageConfig().setPageTemplate(videoItem.pageTemplate())

            // The share and pip buttons are hidden up front. On status 20 the pip button is shown
            // again only if both pip checks pass.
            if (!videoItem.showShare()) {
                playerView?.getControl()?.hideShareButton()
            }
            if (!isPipSupported() || !videoItem.supportsPip(getContext())) {
                playerView?.getControl()?.hidePipButton()
            }

            currentItem = videoItem
            // Records the id before startPlayback, which compares against it to decide whether to
            // call play.
            PlaybackState.get(getContext()).setCurrentId(contentId)
            startPlayback(contentId)
        } catch (e: Exception) {
            NpLogger.log(e)
        }
    }

    /**
     * The preconditions repeat those of play2 because currentItem could be missing if it were
     * called any other way.
     */
    private fun startPlayback(contentId: String?) {
        if (context == null || currentItem == null || playerView == null || SlikePlayer2.get() == null) return
        try {
            // Points the player at R.id.container inside the PlayerView's layoutContainer as its
            // render target.
            val rObj = RenderingObjects(R.id.container, playerView?.layoutContainer)
            SlikePlayer2.get().playMedia(currentItem?.mediaConfig(), rObj, Pair(0, 0L), this)
            SlikePlayer2.get().mute(false)
            // play is called only while PlaybackState still names this contentId as current. If
            // contentId is null, this holds only when the stored id is also null.
            if (PlaybackState.get(getContext()).currentId() == contentId) {
                SlikePlayer2.get().play()
            }
        } catch (e: Exception) {
            NpLogger.log(e)
        }
    }

    // Getters/Setters
    public fun setRequiredValues(values: RequiredValues) { requiredValues = values }
    /**
     * Both listeners are replaced together; passing new ones drops the previous ones.
     */
    public fun setCallbacks(listener: VideoActionListener, fullScreenCallback: FullScreenCallback) {
        this.listener = listener
        this.fullScreenCallback = fullScreenCallback
    }
    /**
     * Only updates the static flags in PlaybackState; it does not call fullScreenCallback.
     */
    public fun setFullScreen(isFullScreen: Boolean) { updateFullScreenState(isFullScreen) }
    /**
     * Forwards to the control only; it does not change the controlsHidden field that gates
     * forwarding.
     */
    public fun setControlsHidden(hide: Boolean) {
        if (playerView != null && playerView?.getControl() != null) {
            playerView?.getControl()?.hideControl(hide)
        }
    }

    private fun updateFullScreenState(isOn: Boolean) {
        if (isOn) PlaybackState.setFullScreenOn() else PlaybackState.setFullScreenOff()
    }

    public fun isPipSupported(): Boolean {
        return DeepLinkNavigator.canPip(getContext())
    }

    /**
     * Stops the shared player only when contentId matches the one PlaybackState marks current, so
     * a view showing another item cannot stop playback it does not own. It then clears the flags
     * and destroys the control.
     */
    public fun releaseIfCurrent(contentId: String) {
        try {
            if (context == null) return
            if (PlaybackState.get(context).currentId() == contentId) {
                SlikePlayer2.get().stop()
                resetState()
                playerView?.destroyControl()
            }
        } catch (e: Exception) {
            NpLogger.log(e)
        }
    }

    /**
     * Leaves currentItem and firstStatusHandled untouched; the latter is reset only by status 4.
     */
    public fun resetState() {
        controlsHidden = false; adRunning = false; pending = false; restored = false; requiredValues = null
    }

    /**
     * Sends a page-level track built from the screen path and video id, then, if the item has
     * extras, a bundle event tagged with the screen path as "source".
     */
    private fun trackContent() {
        if (context == null) return
        val path = StringUtils.appendStrings("/", requiredValues?.appScreenPath, currentItem?.videoId())
        Analytics.track(context, path)

        // Returns here when there is no item or no extras, so only the page track is sent.
        val extras = currentItem?.extras() ?: return
        val source = StringUtils.appendStrings("/", requiredValues?.appScreenPath)
        extras.putString("source", source)
        BundleTracker.send(getContext(), extras)
    }

    /**
     * An empty category sends nothing, which is how status codes without a mapping are dropped.
     */
    private fun trackEvent(category: String, action: String, label: String) {
        if (context == null || TextUtils.isEmpty(category)) return
        Tracker.logEvent(context, category, action, label)
    }

    /**
     * Maps a code to a section and keeps the video id as the action unless the case overrides it.
     * For example, code 9 gives section "VideoError" and action "Bad media" with the default or
     * configured label, while code 2 leaves the section empty and trackEvent sends nothing. Player
     * task ids and ad states both go through this same table.
     */
    private fun trackStatus(statusCode: Int) {
        var section = ""
        var action = currentItem?.videoId() ?: ""
        var label = requiredValues?.videoEventLabel ?: "videoShowDetail"

        when (statusCode) {
            // Code 1 also prefixes the action with the user action and screen path and sends the
            // content tracking.
            1 -> {
                section = "VideoContent"
                action = StringUtils.appendStrings("/", requiredValues?.userAction, requiredValues?.appScreenPath, action)
                trackContent()
            }
            4 -> section = "VideoView"
            9 -> { section = "VideoError"; action = "Bad media" }
            12 -> { section = "VideoCompleted"; action = "onNextVideo" }
            13 -> section = "VideoReplay"
            14 -> section = "VideoComplete"
            22 -> section = "AdRequest"
            26 -> section = "AdComplete"
            29 -> section = "AdSkip"
            31 -> section = "AdView"
            39 -> section = "Ad Error"
            else -> {}
        }
        trackEvent(section, action, label)
    }

    // --- IMediaStatus / SLControlListener overrides ---

    override fun onStatus(taskId: Int, status: Status?) {
        // Nothing happens, tracking included, until a PlayerView has been inflated.
        val pv = playerView ?: return

        // Status -10 is dropped before any UI update or tracking.
        if (taskId == -10) return

        when (taskId) {
            21 -> listener?.onContentReady()
            6, 7, 48, 51 -> {
                pv.showProgress(false)
            }
            8, 49, 50 -> {
                pv.showProgress(true)
            }
            5 -> {
                pv.showProgress(false)
                pv.showHideErrorView(false)
            }
            // Status 4 re-arms the one-time onFirstStatus call that status 15 fires.
            4 -> {
                firstStatusHandled = false
            }
            15 -> {
                if (!firstStatusHandled) {
                    listener?.onFirstStatus()
                    firstStatusHandled = true
                }
            }
            // Posted rather than called directly so the callback runs on the main looper.
            18 -> mainHandler.post { notifyEnterFullScreen(this) }
            19 -> mainHandler.post { notifyExitFullScreen(this) }
            // Runs only when an item is set. It reveals the prev, next and pip buttons the item
            // allows, then decides from the player type whether this view's own controls are used.
            20 -> {
                val currentItem = currentItem
                if (currentItem != null) {
                    pv.showPlayerBackground(false)
                    if (currentItem.hasNext()) pv.showNextButton()
                    if (currentItem.hasPrev()) pv.showPrevButton()
                    if (isPipSupported() && currentItem.supportsPip(context)) {
                        pv.showPipButton()
                    }

                    // Own controls are hidden for every player type except 6
                    controlsHidden = SlikePlayer2.get().getPlayerType() != 6

                    (pv.control as View).visibility = if (controlsHidden) View.GONE else View.VISIBLE

                    // The click toggle, gesture control and control binding are set up only when
                    // the own controls are visible. Each status 20 re-registers them, and
                    // gestureControl is bound only if its creation succeeded.
                    if (!controlsHidden) {
                        pv.layoutContainer.setOnClickListener { v -> toggleControlsOnClick(pv, v) }
                        initGestureControl(pv.layoutContainer, pv.control)
                        pv.control.setControl(currentItem.mediaConfig(), SlikePlayer2.get(), this)
                        gestureControl?.setControl(currentItem.mediaConfig(), SlikePlayer2.get(), this)
                    }
                }
            }
        }

        // A null status is still forwarded. A status whose currentState is 15 is not forwarded,
        // and nothing is forwarded while the own controls are hidden.
        if (!controlsHidden && (status == null || status.currentState != 15)) {
            pv.onStatus(status)
            gestureControl?.onStatus(status)
        }
        trackStatus(taskId)
    }

    /**
     * Exceptions from either error handler are swallowed so one failing view does not stop the
     * other from running.
     */
    override fun onError(e: SAException?) {
        try {
            playerView?.onError(e)
            gestureControl?.onError(e)
        } catch (ignore: Exception) {}
    }

    override fun onAdStatus(status: AdsStatus?) {
        if (status != null) {
            try {
                val pv = playerView
                if (pv != null) {
                    val state = status.currentState
                    // Ad states 35 and 39 clear both the error view and the progress indicator
                    // before the state is forwarded.
                    if (state == 35 || state == 39) {
                        pv.showHideErrorView(false)
                        pv.showProgress(false)
                    }
                    when (state) {
                        22 -> adRunning = true
                        27, 39 -> adRunning = false
                    }
                    if (!controlsHidden) {
                        pv.onAdStatus(status)
                        gestureControl?.onAdStatus(status)
                    }
                    // Ad states are tracked through the same code table, so ad state 39 is logged
                    // under "Ad Error".
                    trackStatus(status.currentState)
                }
            } catch (ignore: Exception) {}
        }
    }

    /**
     * Notifies the listener first, then returns the interface's default result.
     */
    override fun onCloseButton(param: Int): Boolean {
        listener?.onCloseRequested()
        return super.onCloseButton(param)
    }

    override fun onPrevClick(param: Int): Boolean {
        listener?.onPrevRequested()
        return super.onPrevClick(param)
    }

    override fun onNextClick(param: Int): Boolean {
        listener?.onNextRequested()
        return super.onNextClick(param)
    }

    /**
     * Unlike the other click handlers, this always returns true instead of deferring to the
     * interface default.
     */
    override fun onPipClick(param: Int): Boolean {
        listener?.onPipRequested()
        return true
    }
}
