package `in`.slike.player.v3.ads

import android.content.Context
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IAdStatus
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.ui.RenderingObjects

class ImaAdHost constructor(val context: Context)  {

    private val TAG = "ImaAdHost"
    var imaAdEngine: ImaAdEngine? = null

    private var isAdInProgress: Boolean = false

    init {
        // The field is still null when init runs, so the engine is always chosen from config here;
        // getIMAAdEngine also assigns the field itself.
        imaAdEngine = imaAdEngine ?: getIMAAdEngine()
    }

    /**
     * picks the ima ad engine implementation from the config.
     */
    private fun getIMAAdEngine(): ImaAdEngine? {
        // The config flag is read once, at construction; later config changes do not swap the
        // engine.
        imaAdEngine = if( ConfigLoader.get().isNewAdPlayer){
            ImaAdEngineImp(context)
        } else {
            AdWrapper.get()
        }
        return imaAdEngine
    }

    /**
     * clearing the resources
     */
    fun clearResources() {
        destroyAdIfRunning()
        // After this every call is a no-op or returns -1, false or null; init never runs again to
        // recreate the engine.
        imaAdEngine = null
    }

    /**
     * if created ima ads are removed from here
     */
    fun destroyAdIfRunning() {
        if(imaAdEngine != null) imaAdEngine!!.destroyAdIfRunning()
    }

    /**
     * nearest mid-roll point, or -1 without an engine
     */
    fun getNearestPoint(pos: Long, midRollArray: LongArray, midRoll: BooleanArray): Int {
        return if (imaAdEngine != null) imaAdEngine!!.getNearestPoint(pos, midRollArray, midRoll) else -1
    }

    /**
     * whether an ad is currently in progress
     */
    fun isAdInProgress(): Boolean {
        // The cached field is refreshed on every call and is false without an engine.
        isAdInProgress = if (imaAdEngine != null) imaAdEngine!!.isAdInProgress() else false
        return isAdInProgress
    }

    /**
     *  check if surpassed missed time
     */
    fun isOpportunityMissed(position: Long, missedDeferredPrerollMs: Long, deferredMode: Int): Boolean? {
        // Returns null rather than false so callers can tell that no engine was present.
        return if (imaAdEngine != null) imaAdEngine!!.isOpportunityMissed(position, missedDeferredPrerollMs, deferredMode) else null

    }

    /**
     * mute the player
     */
    fun mute( mute: Boolean) {
        if (imaAdEngine != null) imaAdEngine!!.mute(mute)
    }

    /**
     * pause the ad
     */
    fun pauseAd() {
        if (imaAdEngine != null) imaAdEngine!!.pauseAd()
    }

    /**
     * does nothing
     */
    fun playAd() {
    }

    /**
     * give the current progress of the player
     */
    fun playerProgress(config: MediaConfig?, renderingObjects: RenderingObjects?, threshold: Int, time: IMediaStatus?, videoId: String?, ratio: Int, adStatus: IAdStatus) {
        if (imaAdEngine != null) imaAdEngine!!.playerProgress(config, renderingObjects, threshold, time, videoId, ratio, adStatus)
    }

    /**
     * resume the ad
     */
    fun resumeAd() {
        if (imaAdEngine != null) imaAdEngine!!.resumeAd()
    }

    /**
     * try to play the ad
     */
    fun tryToPlayAd(config: MediaConfig, renderingObjects: RenderingObjects, media_threshold: Int, time: Long, vale: IMediaStatus?, adStatus: IAdStatus) {
        if (imaAdEngine != null) imaAdEngine!!.tryToPlayAd(config, renderingObjects, media_threshold, time, vale, adStatus)
    }
}
