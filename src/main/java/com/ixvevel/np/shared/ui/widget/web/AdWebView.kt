/*
 * A WebView that passes page events from its own WebViewClient to an optional WebCallbacks
 * listener. Page start, finish and error events go to the listener only when webCallbacks is set.
 * Link loads are handed to the listener to decide. With no listener, the only extra work is
 * logging finished pages and link loads, and the WebView follows links itself.
 */
package com.ixvevel.np.shared.ui.widget.web

import an.WebCallbacks
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixvevel.np.nplogger.Logger as NpLogger

class AdWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    /**
     * Read on each event, so it can be set or cleared at any time after construction; null stops
     * forwarding.
     */
    var webCallbacks: WebCallbacks? = null

    init {
        // The client is installed during construction, so a caller who later assigns webViewClient
        // replaces all of this forwarding.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                NpLogger.log("EmbedWebView", "onPageFinished: url $url")
                if (webCallbacks != null) {
                    webCallbacks?.onPageFinished(view, url)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (webCallbacks != null) {
                    webCallbacks?.onPageStarted(view, url, favicon)
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (webCallbacks != null) {
                    webCallbacks?.onReceivedError(view, request, error)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Null when the request or its url is null; the listener receives that null as is.
                val url = request?.url?.toString()
                NpLogger.log("AdWebView", "shouldOverrideUrlLoading: $url")
                if (webCallbacks != null) {
                    return webCallbacks!!.shouldOverrideUrlLoading(view, url)
                }
                // False lets the WebView load the URL itself; with a listener, the listener's
                // return value decides instead.
                return false
            }
        }
    }
}
