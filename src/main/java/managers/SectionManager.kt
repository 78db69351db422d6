package managers

import android.content.Context
import hh.AdFetchResult
import jk.AdFetchCallback
import lg.AdConfigSet

/**
 * The sections and settings the master feed delivers to the screens and ad hosts. One instance
 * per process; the feed's loader hands each setting in.
 */
class SectionManager private constructor(private val context: Context?) {
    private var coachMarkText: String? = null

    /** The hint the story coach mark shows. */
    fun getCoachMarkText(): String =
        coachMarkText ?: context?.getString(com.ixvevel.np.shared.R.string.coach_mark_swipe) ?: ""

    fun setCoachMarkText(text: String?) {
        coachMarkText = text
    }

    private var mrecPlusSettings: MrecPlusSettings? = null
    private var bottomBannerEnabled = false
    private var stickyAdDuration = 0

    fun mrecPlusSettings(): MrecPlusSettings? = mrecPlusSettings

    fun setMrecPlusSettings(settings: MrecPlusSettings?) {
        mrecPlusSettings = settings
    }

    fun isBottomBannerEnabled(): Boolean = bottomBannerEnabled

    fun setBottomBannerEnabled(enabled: Boolean) {
        bottomBannerEnabled = enabled
    }

    /** How many seconds a sticky ad stays; 0 turns sticky ads off. */
    fun stickyAdDuration(): Int = stickyAdDuration

    fun setStickyAdDuration(seconds: Int) {
        stickyAdDuration = seconds
    }

    private var adFetchResult: AdFetchResult? = null
    private val adFetchCallbacks = ArrayList<AdFetchCallback>()

    /** Hands the ad config to the callback now if it is there, else once it arrives. */
    fun fetchAdConfig(callback: AdFetchCallback) {
        val result = adFetchResult
        if (result != null) callback.onFetched(result) else adFetchCallbacks.add(callback)
    }

    /** Sets the fetched ad config and hands it to the callbacks that wait for it. */
    fun setAdFetchResult(result: AdFetchResult) {
        adFetchResult = result
        val waiting = ArrayList(adFetchCallbacks)
        adFetchCallbacks.clear()
        waiting.forEach { it.onFetched(result) }
    }

    companion object {
        /** The fetched ad config, or an empty one (no primary ads, no entries) before the fetch. */
        @JvmStatic
        fun getAdConfigSet(context: Context?): AdConfigSet =
            getInstance(context).adFetchResult?.adConfigSet ?: AdConfigSet(false)


        @Volatile
        private var instance: SectionManager? = null

        @JvmStatic
        fun getInstance(context: Context?): SectionManager =
            instance ?: synchronized(this) { instance ?: SectionManager(context?.applicationContext).also { instance = it } }
    }
}
