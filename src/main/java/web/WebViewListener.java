/*
 * Declares the callbacks through which a web view client hands on URL overrides, load errors, and
 * page start and finish events.
 */
package web;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/** Receives a web view client's page events. */
public interface WebViewListener {

    boolean shouldOverrideWebUrl(WebView view, String url);

    void onWebError(WebView view, WebResourceRequest request, WebResourceError error);

    void onWebPageStarted(WebView view, String url, Bitmap favicon);

    void onWebPageFinished(WebView view, String url);
}
