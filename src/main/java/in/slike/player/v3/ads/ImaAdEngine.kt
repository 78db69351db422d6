/*
 * Declares what an IMA ad implementation offers the player: control of ad playback (play, pause,
 * resume, mute), progress callbacks from which it decides when to play an ad, lookup of the
 * nearest mid-roll point, and teardown of a running ad.
 */
package `in`.slike.player.v3.ads

import `in`.slike.player.v3core.IAdStatus
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.ui.RenderingObjects

interface ImaAdEngine {
     fun resumeAd()
     fun pauseAd()
     fun playAd()
     fun mute(mute: Boolean)
     fun getNearestPoint(pos: Long, midRollArray: LongArray?, midRoll: BooleanArray?): Int
     fun playerProgress(config: MediaConfig?, renderingObjects: RenderingObjects?, threshold: Int, time: IMediaStatus?, videoId: String?, ratio: Int, buffer: IAdStatus?)
     fun tryToPlayAd(config: MediaConfig?, renderingObjects: RenderingObjects?, media_threshold: Int, time: Long, vale: IMediaStatus?, buff: IAdStatus?)
     fun destroyAdIfRunning()
     fun isAdInProgress(): Boolean
     fun isOpportunityMissed(position: Long, missedDeferredPrerollMs: Long, deferredMode: Int): Boolean
}
