/*
 * Runs media playback inside an Android service by driving a CorePlayerX and relaying the player's
 * IMediaStatus callbacks to a listener the caller supplies. A playMedia request stores its config,
 * start position, listener and rendering objects, then checks the network. It then either prepares
 * local or third-party content directly, or first resolves a Stream through ConfigLoader and
 * reports load timing to KMMCommunication. prepareMedia checks the stream type, then either
 * creates the core player through initPlayer or tells the existing one to play. All work is
 * launched on one main-dispatcher scope; stopPlayer cancels that scope when the service is
 * destroyed or its task is removed.
 */
package `in`.slike.player.v3.player

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import `in`.slike.player.v3.PlayerRenderingHelper
import `in`.slike.player.v3.PlayerServiceHelper
import `in`.slike.player.v3.SLPlayer
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.DeviceDetails
import `in`.slike.player.v3core.IGenericListener
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.IStreamListener
import `in`.slike.player.v3core.KMMCommunication
import `in`.slike.player.v3core.R
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.Stream
import `in`.slike.player.v3core.commoncore.ERROR
import `in`.slike.player.v3core.configs.ConfigResolver
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.configs.PolicyConfig
import `in`.slike.player.v3core.mdos.AdObject
import `in`.slike.player.v3core.ui.RenderingObjects
import `in`.slike.player.v3core.utils.CoreUtilsBase
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers

class SlikeServicePlayer : Service(), SLPlayer, IMediaStatus {

    /**
     * Null until initPlayer creates it. stop and stopPlayer set it back to null, so the next
     * prepareMedia goes through initPlayer again.
     */
    private var corePlayer: CorePlayerX? = null

    /**
     * Config of the current request. prepareMedia and initPlayer force-unwrap it, so it must be
     * set by playMedia before either runs.
     */
    private var mediaConfig: MediaConfig? = null

    /**
     * Target of every forwarded callback. While it is null, callbacks are dropped and the
     * forwarding getters return null.
     */
    private var mediaStatus: IMediaStatus? = null

    /**
     * Start position given to playMedia. prepareMedia force-unwraps it when it reuses an existing
     * core player.
     */
    private var position: Pair<Int, Long>? = null

    /**
     * Set to the latest requested config. After a stream load it is compared by hashCode, so a
     * newer playMedia call makes the older request drop its result.
     */
    private var restConf: MediaConfig? = null

    private var renderingObjects: RenderingObjects? = null

    private val TAG = "ssp"
    /**
     * Local record of the last fullscreen toggle. close uses it to decide whether to also send the
     * exit event, then clears it.
     */
    private var isFullscreen = false

    /**
     * Every launched block runs on the main thread. Once stopPlayer cancels the scope, later
     * launches do not run their bodies.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private var isSimuliveScheduled = false

    /**
     * Returns the cached stream at once if ConfigLoader has one. Otherwise it waits for the async
     * load, which resumes with the stream, with the loader's exception, or with a 404 SAException
     * when both are null. A callback that arrives after the scope is cancelled is ignored, so the
     * waiting coroutine stays suspended.
     */
    private suspend fun getStream(id: String): Stream {
        return suspendCoroutine { cont ->
            val stream = ConfigLoader.get().getStream(id)
            if (stream != null) {
                cont.resume(stream)
            } else {
                ConfigLoader.get().getStream(MediaConfig(id), object : IStreamListener {
                    override fun onStreamLoaded(stream: Stream?, e: SAException?) {
                        if (!scope.isActive) return
                        when {
                            e != null -> cont.resumeWithException(e)
                            stream != null -> cont.resume(stream)
                            else -> cont.resumeWithException(
                                SAException(
                                    CoreUtilsBase.getStrResByID(R.string.slk_media_meta_error),
                                    404
                                )
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * Creates the core player only on the first call and hands it this scope. Playback follows
     * only if the player's init returns 200 and a config is still set.
     */
    private fun initPlayer() {
        scope.launch {
            if (corePlayer == null) corePlayer = CorePlayerX(baseContext, scope)
            val i = corePlayer?.initPlayer(baseContext)
            // Playback starts only when init returns 200. renderingObjects must be set by then,
            // because it is force-unwrapped. Without mediaStatus, this service is the listener.
            if (i == 200 && mediaConfig != null) {
                if (mediaConfig != null && corePlayer != null) {
                    // After init, playback starts at item 0 and position 0L.
                    corePlayer!!.playMedia(
                        mediaConfig!!,
                        renderingObjects!!,
                        Pair.create(0, 0L),
                        mediaStatus ?: this@SlikeServicePlayer
                    )
                } else {
                    mediaStatus?.onError(
                        SAException(
                            CoreUtilsBase.getMsg(
                                mediaStatus,
                                R.string.slk_something_went_wrong
                            ), 409
                        )
                    )
                    onError(
                        SAException(
                            CoreUtilsBase.getMsg(
                                mediaStatus,
                                R.string.slk_something_went_wrong
                            ), 409
                        ), ERROR.OTHER
                    )
                }
            }
        }
    }

    /**
     * Sends only the error code and category to KMMCommunication. Callers notify mediaStatus
     * separately, which is why each error path calls both.
     */
    private fun onError(e: SAException, error: ERROR) {
        KMMCommunication.sendMediaError(e.code, error)
    }

    /**
     * The stream's own video type, when a stream is given, overrides the config's streamType. For
     * example, local content with streamType 2 plays, while streamType 4 ends in a 409
     * stream_not_parsable error.
     */
    private fun prepareMedia(stream: Stream?) {
        var streamType = mediaConfig!!.streamType
        if (stream != null) streamType = stream.getVideoType(mediaConfig)
        if (streamType == 1 || streamType == 2 || streamType == 3 || streamType == 5 || streamType == 15 || streamType == 16) {
            // With no core player, initPlayer starts playback asynchronously once init succeeds.
            // An existing player is reused with the stored position, and this service is passed as
            // listener so callbacks still reach mediaStatus.
            if (corePlayer == null) initPlayer()
            else corePlayer?.playMedia(
                mediaConfig!!, renderingObjects!!,
                position!!, this
            )
        } else {
            mediaStatus?.onError(
                SAException(
                    CoreUtilsBase.getMsg(
                        mediaStatus,
                        R.string.slk_stream_not_parsable
                    ), 409
                )
            )
            onError(
                SAException(
                    CoreUtilsBase.getMsg(
                        mediaStatus,
                        R.string.slk_stream_not_parsable
                    ), 409
                ), ERROR.OTHER
            )
        }
    }

    /**
     * Listeners are taken only through playMedia; this registers nothing and returns false.
     */
    override fun addListener(status: IMediaStatus): Boolean {
        return false
    }

    override fun removeListener(mediaStatus: IMediaStatus) {
    }

    override fun onMediaCompleted(replay: IGenericListener?) {
        PlayerServiceHelper.onMediaCompleted(this, replay)

    }

    /**
     * Cancels the scope first, so pending launches and stream callbacks stop before the player is
     * stopped and destroyed. mediaStatus is cleared only if a player existed.
     */
    private fun stopPlayer() {
        if (scope.isActive) scope.coroutineContext.cancel()
        if (corePlayer != null) {
            corePlayer?.stop()
            corePlayer?.destroyPlayer()
            mediaStatus = null
        }
        corePlayer = null
    }

    /**
     * Clears request state only; corePlayer, renderingObjects and restConf keep their values.
     */
    fun reset() {
        mediaConfig = null
        mediaStatus = null
        position = null
    }

    /**
     * These IMediaStatus overrides forward to mediaStatus unchanged.
     */
    override fun onPlayerReady(ready: Boolean) {
        mediaStatus?.onPlayerReady(ready)
    }

    override fun onMute(mute: Boolean) {
        mediaStatus?.onMute(mute)
    }

    override fun getMsgForID(id: Int): String? {
        return mediaStatus?.getMsgForID(id)
    }

    override fun onVolumeChanged(volume: Float) {
        mediaStatus?.onVolumeChanged(volume)
    }

    override fun onPolicyConfig(config: MediaConfig?): PolicyConfig? {
        return mediaStatus?.onPolicyConfig(config)
    }

    override fun onCues(cues: Any?) {
        mediaStatus?.onCues(cues)
    }

    override fun getAuthToken(config: MediaConfig?): Pair<String, String>? {
        return mediaStatus?.getAuthToken(config)
    }

    override fun onStatus(what: Int, status: Status?) {
        mediaStatus?.onStatus(what, status)
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        mediaStatus?.onVideoSizeChanged(
            width,
            height,
            unappliedRotationDegrees,
            pixelWidthHeightRatio
        )
    }

    override fun onError(e: SAException?) {
        mediaStatus?.onError(e)
    }

    /**
     * These getters read from the core player and return fixed defaults while it is null, such as
     * 0 for duration.
     */
    override fun getCurrent(): MediaConfig? {
        return corePlayer?.current
    }

    override fun getLastStatus(): Status? {
        return corePlayer?.lastStatus
    }

    override fun getState(): Int {
        return corePlayer?.state ?: -10
    }

    override fun getDuration(): Long {
        return corePlayer?.duration ?: 0
    }

    override fun onPromptScreenShow() {
        mediaStatus?.onPromptScreenShow()
    }

    override fun getPlayerType(): Int {
        return corePlayer?.playerType ?: 6
    }

    override fun mute(mute: Boolean) {
        corePlayer?.mute(mute)
    }

    /**
     * Without a core player, the mute setting from the player config is reported.
     */
    override fun isMuted(): Boolean {
        return corePlayer?.isMuted ?: ConfigLoader.get().playerConfig.isMute
    }

    override fun setVolume(vol: Int) {
        corePlayer?.volume = vol
    }

    override fun getVolume(): Int {
        return corePlayer?.volume ?: 0
    }

    override fun play() {
        corePlayer?.playPlayer()
    }

    override fun pause() {
        corePlayer?.pausePlayer()
    }

    /**
     * Stops playback but does not destroy the player, and leaves the scope active, unlike
     * stopPlayer. Dropping the reference makes the next prepareMedia initialise a new player.
     */
    override fun stop() {
        corePlayer?.let {
            it.stop()
            corePlayer = null
        }
    }

    override fun seekTo(position: Long) {
        corePlayer?.seekTo(position)
    }

    override fun seekToEdge() {
        corePlayer?.seekToEdge()
    }

    override fun getPosition(): Long {
        return corePlayer?.position ?: 0
    }

    override fun getBufferedPosition(): Long {
        return corePlayer?.bufferedPosition ?: 0L
    }

    /**
     * Handled by PlayerRenderingHelper; the renderingObjects field here changes only through
     * playMedia.
     */
    override fun setRenderingObject(rObjects: RenderingObjects?) {
        PlayerRenderingHelper.setRenderingObject(this, rObjects)
    }

    override fun getPlayer(): Any? {
        return corePlayer
    }

    override fun playMedia(
        configs: Array<MediaConfig>?,
        rObject: RenderingObjects?,
        position: Pair<*, *>?,
        mediaStatus: IMediaStatus?
    ) {
        PlayerServiceHelper.playMedia(this, configs, rObject, position, mediaStatus)

    }

    /**
     * Main entry point. State is assigned inside the launched block, so it is set on the main
     * thread, in the order in which the requests were launched.
     */
    override fun playMedia(
        config: MediaConfig,
        renderingObjects: RenderingObjects,
        position: Pair<Int, Long>,
        mediaStatus: IMediaStatus?
    ) {
        scope.launch {
            this@SlikeServicePlayer.mediaConfig = config
            this@SlikeServicePlayer.position = position
            this@SlikeServicePlayer.mediaStatus = mediaStatus
            this@SlikeServicePlayer.renderingObjects = renderingObjects
            // Marks this request as the latest, for the check made after the stream load.
            restConf = config
            // With no network, both the listener and KMMCommunication get a 409 network error, and
            // nothing is loaded.
            if (!CoreUtilsBase.isNetworkAvailable(CoreUtilsBase.getLastContextUsingReflection())) {
                mediaStatus?.onError(
                    SAException(
                        CoreUtilsBase.getMsg(
                            mediaStatus,
                            R.string.slk_network_error
                        ), 409
                    )
                )
                onError(
                    SAException(
                        CoreUtilsBase.getMsg(
                            mediaStatus,
                            R.string.slk_network_error
                        ), 409
                    ), ERROR.OTHER
                )
                return@launch
            }
            // Local and third-party content skip the stream lookup and go straight to the type
            // check using the config's own streamType.
            if (config.isLocalContent || config.isThirdPartyID) {
                prepareMedia(null)
            } else {
                // Keys the analytics session with the current time in milliseconds as a string,
                // plus the media id.
                KMMCommunication.setUpKeys(
                    System.currentTimeMillis().toString(),
                    config.id, ConfigResolver.get().canSendData()
                )
                var deviceDetails = DeviceDetails.getDeviceDetails()
                // Status 500 is sent before the stream lookup and 600 after it. pfa is the lookup
                // time: starting at 1000 ms and finishing at 1250 ms sends "250".
                KMMCommunication.sendMediaStatus(500, deviceDetails)
                val startTime = System.currentTimeMillis()

                try {
                    val stream = getStream(config.id)
                    // Skip the result if another media was requested meanwhile
                    if (restConf == null || restConf.hashCode() == config.hashCode()) {
                        val pfa = System.currentTimeMillis() - startTime
                        val data = HashMap<String, String>()
                        data["pfa"] = pfa.toString()

                        KMMCommunication.sendMediaStatus(600)
                        KMMCommunication.setHashmapData(data)

                        // A non-empty daiId sets streamType 17 directly on the caller's config
                        // object.
                        if (!TextUtils.isEmpty(stream.daiId)) config.streamType = 17
                        prepareMedia(stream)
                    }
                } catch (e: SAException) {
                    mediaStatus?.let {
                        it.onError(e)
                        onError(e, ERROR.OTHER)
                    }
                }
            }
        }
    }

    override fun rewind() {
        corePlayer?.rewind()
    }

    override fun fastForward() {
        corePlayer?.fastForward()
    }

    override fun setBitrate(modes: String): Boolean {
        return corePlayer?.setBitrate(modes) ?: false
    }

    override fun getCurrentBitrate(): String {
        return corePlayer?.currentBitrate ?: "AUTO"
    }

    override fun getAvailableBitrates(): Array<String> {
        return corePlayer?.availableBitrates ?: arrayOf()
    }

    override fun setSpeed(speed: String): Boolean {
        return corePlayer?.setSpeed(speed) ?: false
    }

    override fun getSpeed(): String {
        return corePlayer?.speed ?: "1.0"
    }

    override fun previous() {
        corePlayer?.previous()
    }

    override fun next() {
        corePlayer?.next()
    }

    override fun switchToSecondary(): Boolean {
        return corePlayer?.switchToSecondary() ?: false
    }

    override fun switchToLive(): Boolean {
        return corePlayer?.switchToLive() ?: false
    }

    override fun hasPrevious(): Boolean {
        return corePlayer?.hasPrevious() ?: false
    }

    override fun hasNext(): Boolean {
        return corePlayer?.hasNext() ?: false
    }

    override fun restart() {
        corePlayer?.restart()
    }

    override fun retry() {
        corePlayer?.retry()
    }

    override fun playSimulive(mediaConfig: MediaConfig) {
        corePlayer?.playSimulive(mediaConfig)
    }

    override fun updateChapterPlayback(id: String) {
        corePlayer?.updateChapterPlayback(id)
    }

    /**
     * When the app's task is removed, the player is torn down and the service stops itself.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopPlayer()
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPlayer()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Each bind returns a new MainServiceBinder wrapping this service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return MainServiceBinder(this)
    }

    override fun share() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Share clicked ")
        // Sends an event id to the core player's event manager, which is force-unwrapped once the
        // player exists.
        if (corePlayer != null) corePlayer!!.eventManager!!.invokeEventFromOutside(21)
    }

    override fun close() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Close clicked ")
        // The close event is always sent when a player exists. If fullscreen was on, the exit
        // event that showFullscreen also uses is sent as well.
        if (corePlayer != null) corePlayer!!.eventManager!!.invokeEventFromOutside(56)
        if (isFullscreen && corePlayer != null) corePlayer!!.eventManager!!.invokeEventFromOutside(19)
        isFullscreen = false
    }

    override fun showFullscreen() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Fullscreen clicked ")
        // The flag flips even when no core player exists, so the next toggle with a player can
        // send the opposite event.
        isFullscreen = !isFullscreen

        if (corePlayer != null) {
            if (!isFullscreen) corePlayer!!.eventManager!!.invokeEventFromOutside(19)
            else corePlayer!!.eventManager!!.invokeEventFromOutside(18)
        }
    }

    /**
     * Ad, container and pending-intent requests are answered by mediaStatus, or null when it is
     * unset.
     */
    override fun onAdStatus(config: AdsStatus?) {
        mediaStatus?.onAdStatus(config)
    }

    override fun onAdFor(config: MediaConfig?, duration: Int, position: Long): AdObject? {
        return mediaStatus?.onAdFor(config, duration, position)
    }

    override fun onContainerRequired(): Pair<*, *>? {
        return mediaStatus?.onContainerRequired()
    }

    override fun onPendingIntent(config: MediaConfig?): PendingIntent? {
        return mediaStatus?.onPendingIntent(config)
    }

}
