/*
 * Wraps a CorePlayer built at construction and exposes it to Kotlin. initPlayer turns the engine's
 * callback into a suspending call, state getters become properties that read the engine on each
 * access, and control calls are forwarded as they are. playMedia first looks the config up through
 * PlayerServiceHelper and, when the config belongs to a longer list, plays that list so that next
 * and previous move through it.
 */
package `in`.slike.player.v3.player

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import `in`.slike.player.v3.PlayerServiceHelper
import `in`.slike.player.v3.analytics.EventManager
import `in`.slike.player.v3core.IGenericListener
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.ui.RenderingObjects
import `in`.slike.player.v3core.utils.Pair
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The service player's view of CorePlayer (one engine, GUIDE): the same playback, with
 * coroutine-friendly set-up and Kotlin properties.
 */
class CorePlayerX(context: Context, private val scope: CoroutineScope) {
    /**
     * There is one engine per adapter, created with the constructor's context; initPlayer later
     * receives its own context argument.
     */
    private val core = CorePlayer(context)

    /** Answers 200 once the ExoPlayer exists (404 when it could not be built). */
    suspend fun initPlayer(context: Context): Int = suspendCoroutine { cont ->
        core.initPlayer(context) { result -> cont.resume(result) }
    }

    /** An item of the service's last list plays in that list, from its own index (next/previous work). */
    fun playMedia(config: MediaConfig, renderingObjects: RenderingObjects?, position: Pair<Int, Long>, status: IMediaStatus?) {
        // position.first is used only when the lookup returns a single item. For a longer list the
        // start index is the config's place in that list: for example, a three-item list with the
        // config at index 2 and position (0, 5000) starts item 2 at 5000.
        val list = PlayerServiceHelper.listOf(config)
        // A new Pair.create with the same index and time is passed, rather than the caller's
        // object.
        if (list.size == 1) core.playMedia(config, renderingObjects, Pair.create<Int, Long>(position.first, position.second), status)
        else core.playMedia(list, renderingObjects, Pair.create<Int, Long>(list.indexOf(config), position.second), status)
    }

    /**
     * Each property reads the engine at the moment it is accessed, so values are never cached here
     * and may change between two reads.
     */
    val player: ExoPlayer? get() = core.player
    val eventManager: EventManager? get() = core.eventManager
    val current: MediaConfig? get() = core.current
    val currentPlaying: MediaConfig? get() = core.currentPlaying
    val lastStatus: Status? get() = core.lastStatus
    val state: Int get() = core.state
    val duration: Long get() = core.duration
    val playerType: Int get() = core.playerType
    val isMuted: Boolean get() = core.isMuted
    val position: Long get() = core.position
    val bufferedPosition: Long get() = core.bufferedPosition
    val currentBitrate: String? get() = core.currentBitrate
    val availableBitrates: Array<String>? get() = core.availableBitrates
    val speed: String? get() = core.speed
    val willMultipleSources: Boolean get() = core.willMultipleSources
    /**
     * Setting volume calls the engine's setVolume; reading it returns the engine's current value.
     */
    var volume: Int
        get() = core.volume
        set(value) = core.setVolume(value)
    /**
     * Both directions copy into a new Pair with the same index and time, and null stays null.
     */
    var restoreMedia: Pair<Int, Long>?
        get() = core.restoreMedia?.let { Pair.create<Int, Long>(it.first, it.second) }
        set(value) {
            core.restoreMedia = value?.let { Pair.create<Int, Long>(it.first, it.second) }
        }

    /**
     * The error handlers return the engine's boolean unchanged.
     */
    fun handleErrorMediaSource(message: String): Boolean = core.handleErrorMediaSource(message)
    fun handleErrors(error: PlaybackException): Boolean = core.handleErrors(error)

    fun playPlayer() = core.playPlayer()
    fun pausePlayer() = core.pausePlayer()
    fun pause() = core.pause()
    fun play() = core.play()
    fun stop() = core.stop()
    fun destroyPlayer() = core.destroyPlayer()
    fun mute(mute: Boolean) = core.mute(mute)
    fun fastForward() = core.fastForward()
    fun rewind() = core.rewind()
    fun hasNext(): Boolean = core.hasNext()
    fun hasPrevious(): Boolean = core.hasPrevious()
    fun next() = core.next()
    fun previous() = core.previous()
    fun restart() = core.restart()
    fun retry() = core.retry()
    fun seekTo(position: Long) = core.seekTo(position)
    fun seekToEdge() = core.seekToEdge()
    fun setBitrate(bitrate: String?): Boolean = core.setBitrate(bitrate)
    fun setSpeed(speed: String?): Boolean = core.setSpeed(speed)
    fun playSimulive(config: MediaConfig?) = core.playSimulive(config)
    fun switchToLive(): Boolean = core.switchToLive()
    fun switchToSecondary(): Boolean = core.switchToSecondary()
    fun updateChapterPlayback(chapterId: String?) = core.updateChapterPlayback(chapterId)
    fun onMediaCompleted(listener: IGenericListener?) = core.onMediaCompleted(listener)
    fun setRenderingObject(renderingObjects: RenderingObjects?) = core.setRenderingObject(renderingObjects)

    /** The CorePlayer this adapter plays through. */
    val corePlayer: CorePlayer get() = core
}
