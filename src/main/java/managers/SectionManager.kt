package managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import callbacks.AdFetchCallbackHolder
import hh.AdFetchResult
import jk.AdFetchCallback
import lg.AdConfigSet
import model.RequestParams
import prefs.PreferenceHelper
import translations.Translations

/**
 * The sections and settings the master feed delivers to the screens and ad hosts. One instance
 * per process; the feed's loader hands each setting in.
 */
class SectionManager private constructor() {
    private var appContext: Context? = null
    private var coachMarkText: String? = null

    /** The hint the story coach mark shows. */
    fun getCoachMarkText(): String =
        coachMarkText ?: appContext?.getString(com.ixvevel.np.shared.R.string.coach_mark_swipe) ?: ""

    fun setCoachMarkText(text: String?) {
        coachMarkText = text
    }
    private var mrecPlusSettings: MrecPlusSettings? = null

    /** The native ad slot of the in-image ads; null turns them off. */
    var inImageAdSlot: String? = null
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

    /** Answers on the main thread with the request parameters of the chosen publication. */
    fun fetchSections(holder: AdFetchCallbackHolder) {
        val context = appContext ?: return
        val result = AdFetchResult(RequestParams(
            PreferenceHelper.getPublicationId(context), PreferenceHelper.getLanguageCode(context)))
        Handler(Looper.getMainLooper()).post { holder.onSectionsUpdated(result) }
    }

    /** The chosen publication's display name. */
    fun getDisplayName(): String? = appContext?.let { ActionResolver.getInstance(it).title }

    private var adFetchResult: AdFetchResult? = null
    private val adFetchCallbacks = ArrayList<AdFetchCallback>()

    /** Hands the fetched result to the callback now if it is there, else once it arrives. */
    @Synchronized
    fun fetchAdConfig(callback: AdFetchCallback) {
        val result = adFetchResult
        if (result != null) callback.onAdFetched(result) else register(callback)
    }

    /** Keeps the callback until the master feed arrives ([onMasterFeed]). */
    @Synchronized
    fun register(callback: AdFetchCallback) {
        if (!adFetchCallbacks.contains(callback)) adFetchCallbacks.add(callback)
    }

    /** Hands a fetched master feed to the waiting callbacks, once. */
    fun onMasterFeed(result: AdFetchResult) = setAdFetchResult(result)

    /** Sets the fetched result and hands it to the callbacks that wait for it. */
    fun setAdFetchResult(result: AdFetchResult) {
        val waiting: List<AdFetchCallback>
        synchronized(this) {
            adFetchResult = result
            waiting = ArrayList(adFetchCallbacks)
            adFetchCallbacks.clear()
        }
        waiting.forEach { it.onAdFetched(result) }
    }

    /** The sections of the master feed and whether home shows them as tabs. */
    val masterData = MasterData()

    /** The publication's translated texts. */
    val translations: Translations = Translations()

    private var appUpdate: AppUpdate? = null
    private var allSection = sections.AllSection()

    /** The update the master feed offers, or null. */
    fun appUpdate(): AppUpdate? = appUpdate

    /** The publication's sections from the master feed. */
    fun allSection(): sections.AllSection = allSection

    fun setDrawerData(allSection: sections.AllSection, appUpdate: AppUpdate?) {
        this.allSection = allSection
        this.appUpdate = appUpdate
    }

    /** The message shown while signing in. */
    fun loginMessage(): String = appContext?.getString(com.ixvevel.np.shared.R.string.drawer_login_progress) ?: ""

    /** The drawer's header text when its feed fails. */
    fun headerTitle(): String = appContext?.getString(com.ixvevel.np.shared.R.string.drawer_feed_error) ?: ""

    companion object {
        @JvmStatic
        fun get(context: Context?): SectionManager = getInstance(context)

        /** The master feed's drawer data: the sections and the app update. */
        @JvmStatic
        fun masterFeed(context: Context): SectionManager = getInstance(context)

        @JvmStatic
        fun getTranslations(context: Context?): Translations = getInstance(context).translations

        @JvmStatic
        fun getMasterData(context: Context?): MasterData = getInstance(context).masterData

        @JvmStatic
        fun getSectionStore(context: Context?): SectionStore = getInstance(context).masterData.sectionStore

        /** The fetched ad config, or an empty one (no primary ads, no entries) before the fetch. */
        @JvmStatic
        fun getAdConfigSet(context: Context?): AdConfigSet =
            getInstance(context).adFetchResult?.adConfigSet ?: AdConfigSet(false)

        /** The MGID embed configuration, read afresh each time. */
        @JvmStatic
        fun getMgidConfig(context: Context): MgidConfig = MgidConfig(context)

        @Volatile
        private var instance: SectionManager? = null

        @JvmStatic
        fun getInstance(context: Context?): SectionManager =
            (instance ?: synchronized(this) { instance ?: SectionManager().also { instance = it } }).also {
                if (it.appContext == null) it.appContext = context?.applicationContext
            }
    }
}
