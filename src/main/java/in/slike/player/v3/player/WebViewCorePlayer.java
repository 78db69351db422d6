/*
 * Plays a stream in a web embed page shown in a WebView, which is added to a caller's FrameLayout.
 * playVideo releases any earlier WebView, then creates and configures a new one. It then loads the
 * embed URL built from the configured API key and the stream id. releaseVideo removes and destroys
 * the view.
 */
package in.slike.player.v3.player;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;

public final class WebViewCorePlayer {
    private static final String TAG = "WebViewCorePlayer";
    /**
     * String.format fills in the API key, then the video id. The query also asks the page to skip
     * ads and analytics and to turn off the playlist.
     */
    private static final String WEBURL = "https://embed-player.example/sdk/v3/embed.html?apiKey=%s&videoid=%s&skipad=true&skipAnalytics=true&playlist=false";
    private WebView webView;
    private Stream stream;
    private FrameLayout layout;

    public WebViewCorePlayer() {
       webView = null;
       stream = null;
       layout = null;
    }

    /**
     * Each override only calls through to WebViewClient, so page handling is the default.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    };


    private void enableHTML5AppCache(Context context) {
        if(webView == null) return;
        // Turns on JavaScript and DOM storage for the embed page, and prefers cached resources
        // over the network.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setLongClickable(false);


        // This static switch applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    private void loadWebURL(String url) {
        if(webView != null) {
            // The posted task reads the webView field when it runs, so it loads into whichever
            // WebView is current then. Load exceptions are swallowed.
            webView.post(() -> {
                try {
                    webView.loadUrl(url);
                } catch (Exception e) {

                }
            });
        }
    }

    public void playVideo(FrameLayout parent, Stream stream) {
        // releaseVideo must run before the fields below are overwritten, while they still hold the
        // old layout and WebView.
        releaseVideo();
        this.layout = parent;
        this.webView = new WebView(parent.getContext());
        parent.addView(this.webView);
        this.stream = stream;

        webView.setWebViewClient(webViewClient);
        enableHTML5AppCache(webView.getContext());

        String url = String.format(WEBURL, ConfigLoader.get().getConfig().getApikey(), stream.getId());
        loadWebURL(url);
    }

    public void releaseVideo() {
        if(layout != null && webView != null) {
            // The client is cleared before stopLoading so no more page callbacks arrive. The view
            // is removed from its parent before it is destroyed.
            webView.setWebViewClient(null);
            webView.stopLoading();
            layout.removeView(webView);
            webView.destroy();
        }
        webView = null;
        layout  = null;
    }
}
