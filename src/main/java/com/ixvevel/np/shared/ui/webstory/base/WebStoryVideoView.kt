/*
 * Plays a story video item in a PlayerView without controls, building a fresh ExoPlayer for each
 * item, and reports the page to storyPageLoader when playback first becomes ready. playItem
 * releases any previous player, then builds, prepares and starts the new one. A pageIndex of -1
 * marks that no player is bound, and it turns pause, resume and mute into no-ops.
 */
package com.ixvevel.np.shared.ui.webstory.base

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import loader.StoryPageLoader
import model.DetailItem
import utils.ViewUtils

class WebStoryVideoView(context: Context, attrs: AttributeSet) : PlayerView(context, attrs),
    Player.Listener {
    var storyPageLoader: StoryPageLoader? = null
    private var readyReported: Boolean = false

    init {
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        useController = false
    }

    private var player: ExoPlayer? = null;
    private var pageIndex = 0

    private fun releasePlayer() {
        // Resetting readyReported here lets the next item report its own readiness.
        pageIndex = -1
        readyReported = false
        setPlayer(null)
        player?.release()
        player = null
    }

    private val isIndexUnset get() = pageIndex == -1

    private fun notifyReady() {
        if(readyReported)return
        readyReported = true
        storyPageLoader?.onPageReady(pageIndex)
    }
    @SuppressLint("CheckResult")
    fun playItem(item: DetailItem, muted: Boolean) {
        releasePlayer()
        pageIndex = item.pageIndex

        val mediaItem = MediaItem.fromUri(Uri.parse(item.playUrl))
        player = ExoPlayer.Builder(context)
            .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            .build()
        player?.addListener(this)
        setPlayer(player)
        player?.stop()
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.playWhenReady = true
        player?.play()
        hideController()
        // This call must come after pageIndex is set, or the unset check would skip it. muted
        // gives volume 0, otherwise full volume 1.
        setMuted(muted)
    }

    fun unbind() {
        releasePlayer()
        storyPageLoader = null
    }
    fun release() {
        releasePlayer()
        ViewUtils.clear(this)
    }

    fun pausePlayback() {
        if (isIndexUnset) return
        player?.pause()
    }

    fun resumePlayback() {
        if (isIndexUnset) return
        player?.play()
    }

    fun setMuted(muted: Boolean) {
        if (isIndexUnset) return
        player?.volume = if (muted) 0f else 1f
    }

    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        // STATE_READY can be reached again later, for example after buffering, but notifyReady
        // reports only the first time for each item.
        if(state==Player.STATE_READY){
            notifyReady()
        }
    }

}
