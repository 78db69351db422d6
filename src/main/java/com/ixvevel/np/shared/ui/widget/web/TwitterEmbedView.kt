/*
 * An EmbedWebView that fetches embed HTML for a post id from an oEmbed endpoint through a request
 * queue and renders it. loadTweet hides the view, builds the request URL and queues an
 * OEmbedRequest. Both success and failure end in loadEmbedHtml, which loads the HTML only when it
 * is non-empty and consent is given, and otherwise keeps the view hidden. When no WebCallbacks is
 * set, the inherited client shows the view again once the page finishes.
 */
package com.ixvevel.np.shared.ui.widget.web

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.nplogger.Logger as NpLogger
import core.RequestManager as RequestQueue
import pi.ConsentHelper
import uf.OEmbedRequest

class TwitterEmbedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : EmbedWebView(context, attrs, defStyleAttr) {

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
        return "Twitter"
    }

    fun loadTweet(twitterId: String?, queue: RequestQueue?) {
        setVisibility(GONE)
        if (TextUtils.isEmpty(twitterId)) {
            loadEmbedHtml(null)
            return
        }
        // maxwidth is the full screen width in pixels from system display metrics, for example
        // 1080 on a screen 1080 pixels wide.
        val url = "https://publish.twitter.com/oembed?" +
                "url=" +
                "https://twitter.com/twitter/status/" + twitterId +
                "&maxwidth=" + Resources.getSystem().displayMetrics.widthPixels +
                "&lang=en" +
                "&align=center"
        // optString returns an empty string when "html" is missing, which loadEmbedHtml treats as
        // nothing to show.
        val request = OEmbedRequest(url, { _, responseObject -> loadEmbedHtml(responseObject.optString("html")) }, { error ->
            loadEmbedHtml(null, error)
        })
        // With a null queue, nothing is requested and the view stays hidden.
        queue?.add(request)
    }

    private fun loadEmbedHtml(Data: String?, e: VolleyError? = null) {
        NpLogger.logError(e)
        if (TextUtils.isEmpty(Data) || !ConsentHelper.isConsentGiven()) {
            setVisibility(GONE)
            return
        }
        try {
            // The base URL lets relative links and scripts in the returned HTML resolve against
            // that origin.
            loadDataWithBaseURL("https://twitter.com", Data.toString(), "text/html", "utf-8", null)
        } catch (ex: Exception) {
            NpLogger.logError(ex)
        }
    }
}
