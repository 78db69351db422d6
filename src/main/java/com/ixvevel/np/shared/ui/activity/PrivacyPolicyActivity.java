/*
 * Shows a toolbar titled "Privacy Policy" above a WebView that loads the URL from the "url" extra.
 * PrivacyPolicyWebClient forwards page start, finish and error events to the activity through
 * WebViewListener. The activity shows the progress view when a page starts and hides it one second
 * after the page finishes. The WebView follows the activity lifecycle: it is paused in onPause,
 * has its timers and view resumed in onResume, and is blanked then destroyed in onDestroy.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.np.shared.R;

import browser.BaseWebChromeClient;

import web.WebViewListener;

public class PrivacyPolicyActivity extends AppCompatActivity implements WebViewListener {

    /**
     * Set in loadUrlFromIntent during onCreate; the lifecycle methods check it for null before
     * use.
     */
    private WebView webView;
    private View progressBar;

    private void loadUrlFromIntent(Intent startingIntent) {
        // The client and chrome client are attached before loading, so the first page's start and
        // finish events reach this activity.
        webView = findViewById(R.id.webview);
        PrivacyPolicyWebClient client = new PrivacyPolicyWebClient();
        client.setListener(this);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new BaseWebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        // With no intent or no extras, nothing is loaded.
        if (startingIntent != null && startingIntent.getExtras() != null) {
            String url = startingIntent.getExtras().getString("url");
            Logger.debug("PrivacyPolicyActivity", "loadWebView + url: " + url);
            webView.loadUrl(url);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void pauseWebView() {
        try {
            if (webView != null) {
                webView.onPause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void resumeWebView() {
        try {
            if (webView != null) {
                // resumeTimers restarts the JavaScript timers shared by every WebView in the
                // process, while onResume resumes this view only.
                webView.resumeTimers();
                webView.onResume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button; returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public boolean shouldOverrideWebUrl(WebView view, String url) {
        return false;
    }

    @Override
    public void onWebError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public void onWebPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWebPageFinished(WebView view, String url) {
        // Hides the progress view one second after the page finishes, using a Handler on the
        // thread that delivers the callback.
        new Handler().postDelayed(this::hideProgress, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_html_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle("Privacy Policy");
        loadUrlFromIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // Loading about:blank first stops the current page before destroy; any exception
                // is logged so that super.onDestroy still runs.
                webView.loadUrl("about:blank");
                webView.destroy();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    /**
     * Being static, it holds no implicit reference to the activity; its only link to one is the
     * listener set through setListener.
     */
    public static class PrivacyPolicyWebClient extends WebViewClient {

        private WebViewListener listener;

        public void setListener(WebViewListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Each callback calls the WebViewClient default first and forwards the event only when a
         * listener is set.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (listener != null) {
                listener.onWebError(view, request, error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.onWebPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onWebPageStarted(view, url, favicon);
            }
        }
    }
}
