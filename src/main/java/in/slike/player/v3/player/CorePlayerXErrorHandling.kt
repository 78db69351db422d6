/*
 * Reacts to a playback error on CorePlayerX. It can hand the error to handleErrorMediaSource, and
 * it records the current item index and position in restoreMedia. It then either reports the error
 * through eventManager or, for a live stream, asks for the stream status and pauses on some
 * statuses.
 */
package `in`.slike.player.v3.player

import com.google.android.exoplayer2.PlaybackException
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.livehandling.LiveStatusMDO
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

suspend fun CorePlayerX.handlePlayerError(error: PlaybackException) {
    if (willMultipleSources && error.message != null) {
        // A true result ends handling here, before restoreMedia is set.
        if (handleErrorMediaSource(error.message!!)) return
    }
    // player must be non-null here, or !! throws.
    restoreMedia = Pair.create(player!!.currentMediaItemIndex, player!!.currentPosition)
    // handleErrors runs for every error that reaches this line. If it returns true but
    // eventManager is null, control still falls through to the live-stream branch.
    if (handleErrors(error) && eventManager != null) {
        eventManager?.sendNonHandledError(current, error, "")
    } else if (currentPlaying != null) {
        // For live streams, pause when the event is not running
        if (ConfigLoader.get().getStream(currentPlaying!!.id).isLive == 1 && eventManager != null) {
            eventManager?.getStreamStatus(currentPlaying!!.id) { o: Any?, _: SAException? ->
                if (o is LiveStatusMDO) {
                    // Only these three evtstatus values pause; other values, and results that are
                    // not LiveStatusMDO, leave playback as it is.
                    if (o.evtstatus == -1 || o.evtstatus == 0 || o.evtstatus == 2) {
                        pause()
                    }
                }
            }
        }
    }
}
