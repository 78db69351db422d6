/*
 * A WebView for embedded content that turns on JavaScript and DOM storage, hides scrollbars and
 * installs a client for page events. When a WebCallbacks is set, the events go to it. With none
 * set, the client manages the view's visibility: hidden when a page starts or fails, shown when it
 * finishes. Every link load is first logged as a tap event and then handed to the listener or to
 * UrlOpener. Subclasses adjust behaviour through usesThemeBackground, isTrackingEnabled and
 * getEmbedType, which the client checks on each finish and tap.
 */
package com.ixvevel.np.shared.ui.widget.web

import an.WebCallbacks
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixvevel.np.nplogger.Logger as NpLogger
import com.ixvevel.np.shared.R
import images.ImageLoader
import managers.ThemeHolder
import zo.Tracker
import zo.UrlOpener

open class EmbedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    var webCallbacks: WebCallbacks? = null
    /**
     * Passed as the last argument of tap tracking events and may stay null.
     */
    var viewTitle: String? = null

    init {
        val settings = settings
        webChromeClient = WebChromeClient()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.useWideViewPort = false
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        isScrollContainer = false
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                NpLogger.log("EmbedWebView", "onPageFinished: url $url")
                if (webCallbacks != null) {
                    webCallbacks?.onPageFinished(view, url)
                } else {
                    visibility = VISIBLE
                }
                // Runs after either branch, so the background is applied even when a listener
                // handles the finish.
                applyThemeBackground(view)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (webCallbacks != null) {
                    webCallbacks?.onPageStarted(view, url, favicon)
                } else {
                    visibility = GONE
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (webCallbacks != null) {
                    webCallbacks?.onReceivedError(view, request, error)
                } else {
                    visibility = GONE
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                NpLogger.log("EmbedWebView", "shouldOverrideUrlLoading: $url")
                // Tracked before the handler is chosen, so a tap is logged on every link load,
                // including when a listener is set.
                sendTapEvent()
                return if (webCallbacks != null) {
                    webCallbacks!!.shouldOverrideUrlLoading(view, url)
                } else {
                    openUrl(url)
                }
            }
        }
    }

    private fun applyThemeBackground(view: WebView?) {
        if (usesThemeBackground()) {
            // Theme value 1 selects R.color.dark_story_bg; any other value selects
            // R.color.default_story_bg.
            val bgRes = if (ThemeHolder.getCurrentTheme(context) == 1) {
                R.color.dark_story_bg
            } else {
                R.color.default_story_bg
            }
            // With a null view, no colour is set.
            view?.setBackgroundColor(ImageLoader.getColor(context, bgRes))
        }
    }

    private fun sendTapEvent() {
        if (isTrackingEnabled()) {
            // The event category joins a prefix and the subclass type, for example "Embed-Default"
            // here or "Embed-MGID" from MgidWebView.
            Tracker.logEvent(context, "Embed-" + getEmbedType(), "Tap", viewTitle)
        }
    }

    /**
     * Always returns true, which tells the WebView the link was handled, so the page opens through
     * UrlOpener and not inside the embed.
     */
    protected fun openUrl(webUrl: String?): Boolean {
        UrlOpener.open(context, webUrl)
        return true
    }

    /**
     * The three open methods below are hooks that subclasses override; the base class keeps the
     * theme background and tracking and uses the "Default" type.
     */
    open fun usesThemeBackground(): Boolean {
        return true
    }

    open fun isTrackingEnabled(): Boolean {
        return true
    }

    open fun getEmbedType(): String? {
        return "Default"
    }
}
