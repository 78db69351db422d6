/*
 * Shows an ad slot that requests an ad only when a per-session eligibility flag and frequency caps
 * allow it, inflates its layout lazily, animates the slot in and closes it after a configured
 * number of seconds. Requests start from refreshAd or onPageChanged and go through
 * checkAndSendMrecPlusAdRequest, which registers this view as the listener. onAdLoaded then places
 * the returned view in adParentView and calls updateVisibility, which starts the enter animation
 * and the close timer. Session and daily counters live in the companion, so all instances share
 * them, and checkSession must set the session flag before resolveAdId lets any request through.
 */
package com.ixvevel.np.shared.ui.ads

import adrequest.AdListener2
import al.AdResponse
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import jh.AppConfig as AdFlags
import prefs.PreferenceHelper
import com.ixvevel.np.nplogger.Logger as NpLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.activity.SharedBaseActivity
import adstate.AdLoadState
import valueutils.ValueUtils
import versionutils.VersionUtils
import xj.AdRequestController
import managers.EntertainmentManager
import managers.SectionManager
import managers.ThemeHolder

public class MrecPlusLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), AdListener2 {
    public var currentPage: String? = null
    /**
     * Set by setupViews and reset by clearAd after it removes all children, so the next ad
     * inflates a fresh copy of ad_mrec_plus.
     */
    private var viewInflated = false
    private var closeScheduled = false

    /**
     * Handler() with no argument binds to the looper of the thread that first touches this
     * property, which is the thread that later runs onCloseTimeout.
     */
    @get:JvmName("closeHandlerValue") private val closeHandler by lazy {
        Handler()
    }

    /**
     * Moves from UNDEFINED to SENT when a request goes out, then to SUCCESS or FAIL from the
     * listener callbacks; SENT blocks duplicate requests and SUCCESS stops refreshAd from asking
     * again.
     */
    private var adState: AdLoadState = AdLoadState.UNDEFINED
    /**
     * The resource is parsed with toInt, so a non-numeric value throws instead of falling back to
     * 0.
     */
    private val adMobId: Int by lazy {
        context?.getString(R.string.ad_id_mrec_plus)?.toInt() ?: 0
    }

    override fun onAdEvent(msg: Any?) {
    }

    /**
     * Any response marks SUCCESS, but only a View response is shown; other types leave the slot
     * empty and stop further refreshAd requests.
     */
    override fun onAdLoaded(data: AdResponse?, response: Any?) {
        adState = AdLoadState.SUCCESS
        if (response is View)
            showAdView(response)

        logMessage("onAdLoaded")
    }

    /**
     * Only SENT blocks new requests, so after FAIL the next refreshAd or onPageChanged can retry.
     */
    override fun onAdFailedToLoad(data: AdResponse?, errorId: Int) {
        adState = AdLoadState.FAIL
        logMessage("onAdFailedToLoad")
    }

    /**
     * setupViews runs first so adParentView exists; the previous ad view is removed before the new
     * one is added to fill the container.
     */
    private fun showAdView(v: View) {
        setupViews()
        val adParentView = findViewById<ViewGroup>(R.id.adParentView)
        adParentView.removeAllViews()
        adParentView.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        updateVisibility(true)
    }

    /**
     * Hiding here leaves adState and any pending close timer unchanged. Otherwise a request is
     * sent unless an ad already loaded, and an inflated slot is shown again, which re-arms the
     * close timer if none is pending.
     */
    public fun refreshAd(show: Boolean) {
        if (!show || !AdFlags.adsEnabled) {
            updateVisibility(false)
        } else {
            if (adState != AdLoadState.SUCCESS)
                checkAndSendMrecPlusAdRequest()
            if (viewInflated) updateVisibility(true)
        }
    }

    /**
     * The enter animation is posted rather than run inline and only plays when the view is not yet
     * VISIBLE; hiding clears any running animation before setting GONE.
     */
    private fun updateVisibility(visible: Boolean) {
        if (visible) {
            if (visibility != View.VISIBLE)
                (this as View).postDelayed({ playEnterAnimation() }, 0)
            scheduleClose()
        } else {
            if (visibility != View.GONE) {
                clearAnimation()
                visibility = View.GONE
            }
        }
    }

    /**
     * Over 500 ms the slot slides in from 150 px up and to the left while shrinking from 1.5x to
     * normal size around its centre; visibility becomes VISIBLE only in onAnimationStart, so the
     * view stays hidden until the animation starts.
     */
    private fun playEnterAnimation() {
        val animationSet = AnimationSet(true)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        animationSet.fillAfter = true
        animationSet.duration = 500
        animationSet.interpolator = LinearInterpolator()
        val translationAnimation = TranslateAnimation(-150f, 0f, -150f, 0f)
        val scaleAnimation = ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animationSet.addAnimation(translationAnimation)
        animationSet.addAnimation(scaleAnimation)
        clearAnimation()
        startAnimation(animationSet)
    }

    /**
     * A null or non-positive closeAfterSeconds means no auto-close; for example 8 posts
     * onCloseTimeout after 8000 ms. An exception from the settings lookup is logged and no timer
     * is set.
     */
    private fun scheduleClose() {
        try {
            // closeScheduled is reset only when the timer fires or the ad is cleared, so repeated
            // calls never extend the countdown.
            if (closeScheduled) return
            val seconds = SectionManager.Companion.getInstance(context).mrecPlusSettings()?.closeAfterSeconds()
            if (seconds == null || seconds <= 0) return
            closeHandler.removeCallbacksAndMessages(null)
            closeScheduled = true
            closeHandler.postDelayed({ onCloseTimeout() }, seconds * 1000L)
        } catch (e: Exception) {
            NpLogger.logException(e)
        }
    }

    /**
     * A timed close counts an impression, the same as a tap on the close icon.
     */
    private fun onCloseTimeout() {
        closeScheduled = false
        clearAd(true)
    }


    /**
     * Skips the request while one is in flight. If resolveAdId yields no unit, any shown ad is
     * removed without counting an impression and adState stays unchanged. SENT is set before load
     * so that calls made during loading are ignored.
     */
    private fun checkAndSendMrecPlusAdRequest() {
        if (adState == AdLoadState.SENT) return
        val reqCtx = context
        val mrecPlusId = resolveAdId(reqCtx)
        if (TextUtils.isEmpty(mrecPlusId)) {
            clearAd(false)
            return
        }
        adState = AdLoadState.SENT
        val config = AdRequestController.Companion
        val req = config.requestBuilder(getAdMobID()).apply {
            setAdUnitId(mrecPlusId)
            setTargetingValue(AdFlags.getTargetingValue(context))
            setAdFormat(1)
            setAdSource("MrecPlus")
            setAdTag("MrecPlus")
            setSection(config.getInstance(context).currentSection())
            setCustomParams(buildRequestParams(context))
        }
        req.build().load(context, this)
        setupViews()
        logMessage("checkAndSendMrecPlusAdRequest")
    }

    /**
     * Both counters are shared companion fields; sessionCount is cleared by resetSessionCount,
     * while dailyCount is written only by saveDailyCount and reloaded when checkSession starts a
     * new session.
     */
    private fun incrementCounters() {
        sessionCount++
        dailyCount++
        logMessage("Count Session:$sessionCount Daily:$dailyCount")
    }

    /**
     * countImp is true for timer and close-icon closes and false when no ad unit is available, so
     * only a dismissed ad adds to the caps.
     */
    private fun clearAd(countImp: Boolean) {
        removeAllViews()
        updateVisibility(false)
        viewInflated = false
        closeHandler.removeCallbacksAndMessages(null)
        closeScheduled = false
        if (countImp) incrementCounters()
    }

    private fun onCloseClicked(v: View?) {
        clearAd(true)
    }

    /**
     * bottomNavView is chosen from currentPage at inflation time, so a later change to currentPage
     * only shows after the next inflation.
     */
    private fun setupViews() {
        if (viewInflated) return
        LayoutInflater.from(context).inflate(R.layout.ad_mrec_plus, this, true)
        val showBottomAd = SectionManager.Companion.getInstance(context).isBottomBannerEnabled()
        findViewById<View>(R.id.bottomAdBanner).visibility = if (showBottomAd) VISIBLE else GONE
        findViewById<View>(R.id.bottomNavView).visibility = if (currentPage == "home") View.VISIBLE else View.GONE
        findViewById<View>(R.id.closeIcon).setOnClickListener {
            this@MrecPlusLayout.onCloseClicked(it)
        }
        adjustLayoutSize()
        viewInflated = true
    }

    /**
     * Sizes are in dp: width defaults to 150 and height to width. For example, at density 2.0 with
     * width 150 and no height, the container is 300 by 300 px and the shadow is (150 + 25) * 2 =
     * 350 px wide.
     */
    private fun adjustLayoutSize() {
        val density = this.resources.displayMetrics.density
        val settings = SectionManager.Companion.getInstance(context).mrecPlusSettings()
        val width = settings?.adWidth() ?: 150
        val height = settings?.adHeight() ?: width
        val shadow = findViewById<View>(R.id.plusShadow)
        shadow.layoutParams.width = ((width + 25) * density).toInt()

        val parentView = findViewById<View>(R.id.adParentView)
        val params = parentView.layoutParams
        params.width = (width * density).toInt()
        params.height = (height * density).toInt()
    }

    private fun getAdMobID(): Int {
        return adMobId
    }

    private fun getCloseHandler(): Handler {
        return closeHandler
    }

    /**
     * Only page type 0 triggers a request, and only once the slot has left UNDEFINED.
     */
    public fun onPageChanged(pageType: Int) {
        if (pageType != 0 || adState == AdLoadState.UNDEFINED) return
        checkAndSendMrecPlusAdRequest()
    }

    companion object {
        @JvmField
        val layoutRes = R.layout.ad_mrecplus_placeholder

        /**
         * -1 means not yet evaluated and makes checkSession evaluate; otherwise it holds
         * SESSION_STATE_ENABLED or SESSION_STATE_DISABLED.
         */
        private var sessionEnabledFlag = -1

        @JvmStatic
        public fun getSessionEnabled(): Int {
            return sessionEnabledFlag
        }

        @JvmStatic
        public fun setSessionEnabled(flag: Int) {
            sessionEnabledFlag = flag
        }

        /**
         * Evaluates when the flag is unknown or a new session starts. For example, with a stored
         * count of 2 and newSession true, 3 is stored; if isSessionEligible(3) passes, the flag
         * becomes 1 and the stored count is overwritten with 0. Without a new session and with
         * nothing stored, -1 is checked.
         */
        public fun checkSession(context: Context, newSession: Boolean) {
            if (sessionEnabledFlag == -1 || newSession) {
                val pref = PreferenceHelper.getPreferences(context)
                val editor = pref.edit()
                val sessionCount = pref.getInt("mrecPlusSessionCount", -1) + (if (newSession) 1 else 0)
                if (newSession) {
                    editor.putInt("mrecPlusSessionCount", sessionCount)
                    dailyCount = pref.getInt("mrecPlusDailyCount", dailyCount)
                    setSessionEnabled(-1)
                }

                val settings = SectionManager.Companion.getInstance(context).mrecPlusSettings()
                if (settings == null) {
                    setSessionEnabled(-1)
                } else if (settings.isSessionEligible(sessionCount)) {
                    setSessionEnabled(SESSION_STATE_ENABLED)
                    editor.putInt("mrecPlusSessionCount", 0)
                } else {
                    setSessionEnabled(SESSION_STATE_DISABLED)
                }
                editor.apply()
            }
            logMessage("SessionEnabled:$sessionEnabledFlag")
        }

        /**
         * After persisting, it clears the session count and flag so that the next checkSession
         * evaluates again.
         */
        public fun saveDailyCount(context: Context) {
            val pref = PreferenceHelper.getPreferences(context)
            pref.edit().putInt("mrecPlusDailyCount", dailyCount).apply()
            resetSessionCount()
        }

        private var sessionCount = 0

        private var dailyCount = 0

        private fun resetSessionCount() {
            sessionCount = 0
            sessionEnabledFlag = -1
        }

        fun logMessage(s: String) {
            NpLogger.log("MrecPlusLayout", s)
        }

        /**
         * Returns a unit only when the session flag is enabled, settings exist and canShow accepts
         * the current counts; any null makes the caller clear the slot.
         */
        private fun resolveAdId(reqCtx: Context?): String? {
            if (sessionEnabledFlag != SESSION_STATE_ENABLED) return null
            val mgr = SectionManager.Companion.getInstance(reqCtx).mrecPlusSettings()
                ?: return null
            return if (mgr.canShow(sessionCount, dailyCount)) mgr.adUnitId() else null
        }

        /**
         * reqCtx must be non-null because the version lookup uses !!.
         */
        private fun buildRequestParams(reqCtx: Context?): HashMap<String, String?> {

            val reqParas: HashMap<String, String?> = HashMap()
            reqParas["sg"] = ValueUtils.findNonEmptyValue(EntertainmentManager.getAudsData())
            reqParas["Ver"] = VersionUtils.getVersionName(reqCtx!!)
            reqParas["autoplay"] = ThemeHolder.Companion.getInstance(reqCtx).autoplaySetting()
            reqParas["Lang"] = reqCtx.getString(R.string.pull_lang_name)
            return reqParas
        }

        /**
         * Acts only when the view's context is a SharedBaseActivity and its tag was set by
         * setTagForMrecPlus; the activity receives true when closing is false.
         */
        @JvmStatic
        public fun handleViewClick(v: View?, closing: Boolean) {
            if (v?.context !is SharedBaseActivity) {
                return
            }
            val isClosed = v.tag
            if (isClosed is Int && isClosed == SESSION_STATE_ENABLED) {
                (v.context as SharedBaseActivity).onMrecPlusStateChanged(!closing)
            }
        }

        @JvmStatic
        public fun setTagForMrecPlus(v: View?) {
            v?.tag = SESSION_STATE_ENABLED
        }

        private const val SESSION_STATE_ENABLED = 1

        private const val SESSION_STATE_DISABLED = 0
    }
}
