package an

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

/** Page events of a web view, handed to its host. */
interface WebCallbacks {
    fun onPageFinished(view: WebView?, url: String?)
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)

    /** True when the host handled the link, false to let the web view load it. */
    fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
}
