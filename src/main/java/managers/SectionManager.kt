package managers

import android.content.Context

/**
 * The sections and settings the master feed delivers to the screens and ad hosts. One instance
 * per process; the feed's loader hands each setting in.
 */
class SectionManager private constructor() {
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

    companion object {
        @Volatile
        private var instance: SectionManager? = null

        @JvmStatic
        fun getInstance(context: Context?): SectionManager =
            instance ?: synchronized(this) { instance ?: SectionManager().also { instance = it } }
    }
}
