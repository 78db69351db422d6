/*
 * An EmbedWebView that shows a consent page taken from the config returned by
 * SectionManager.getMgidConfig. It skips the theme background and tracks taps under its own type.
 * loadForConsent picks the URL for the mid or other slot, and setupData hides the view when that
 * URL is empty or consent is not given. Otherwise setupData shows the view and loads the URL
 * unless it is already loaded. Callers can check isEligible first, which tests the country and the
 * slot URL.
 */
package com.ixvevel.np.shared.ui.widget.web

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import com.ixvevel.np.nplogger.Logger as NpLogger
import utils.ViewUtils
import pi.ConsentHelper
import jh.AppConfig
import managers.SectionManager
import java.util.Locale

class MgidWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : EmbedWebView(context, attrs, defStyleAttr) {

    /**
     * Holds the last URL passed to loadUrl, so a repeated call with the same URL only shows the
     * view and does not reload it.
     */
    private var loadedUrl: String? = ""

    init {
        // Consume move events so the embed does not scroll
        setOnTouchListener { _, event ->
            event.action == MotionEvent.ACTION_MOVE
        }
    }

    override fun usesThemeBackground(): Boolean {
        return false
    }

    override fun getEmbedType(): String? {
        return "MGID"
    }

    fun loadForConsent(midSlot: Boolean) {
        setupData(SectionManager.getMgidConfig(context).getConsentUrl(midSlot))
    }

    private fun setupData(url: String?) {
        // Consent is checked on every call, so a view that is already loaded is hidden again once
        // consent is no longer given.
        if (url == null || TextUtils.isEmpty(url) || !ConsentHelper.isConsentGiven()) {
            ViewUtils.hide(this)
            return
        }
        try {
            ViewUtils.show(this)
            if (url == loadedUrl) {
                return
            }
            loadUrl(url)
            // Set only after loadUrl returns; if loadUrl throws, the value is unchanged and the
            // next call tries again.
            loadedUrl = url
        } catch (e: Exception) {
            NpLogger.logError(e)
        }
    }

    companion object {
        @JvmStatic
        fun isEligible(context: Context, midSlot: Boolean): Boolean {
            val geoInfo = AppConfig.getGeoInfo(context)
            // Null when there is no geo info; that null goes straight to isCountryAllowed.
            val countryCode = geoInfo?.countryCode?.lowercase(Locale.ROOT)
            val mgidConfig = SectionManager.getMgidConfig(context)
            // Eligible only when the country is allowed and the slot has a non-empty consent URL.
            return if (mgidConfig.isCountryAllowed(countryCode)) !TextUtils.isEmpty(mgidConfig.getConsentUrl(midSlot)) else false
        }
    }
}
