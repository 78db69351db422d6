/*
 * Drives four web views through their WebViewClient and public methods under Robolectric. For
 * AdWebView and EmbedWebView it checks whether each client event goes to a WebCallbacks, recorded
 * as text in calls, or to the view's own handling. For MgidWebView it checks loading of its
 * consent URL and eligibility by country read from preferences. For TwitterEmbedView it checks
 * fetching a tweet through a RequestManager whose client is redirected to a local MockWebServer.
 * The tests write consent, theme and country to preferences before acting.
 */
package com.ixvevel.np.shared.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvevel.np.android.volley.RequestQueue;
import com.ixvevel.np.shared.ui.widget.web.AdWebView;
import com.ixvevel.np.shared.ui.widget.web.EmbedWebView;
import com.ixvevel.np.shared.ui.widget.web.MgidWebView;
import com.ixvevel.np.shared.ui.widget.web.TwitterEmbedView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import an.WebCallbacks;
import core.RequestManager;
import managers.MgidConfig;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pi.ConsentHelper;
import prefs.PreferenceHelper;
import xd.AnalyticsManager;

@RunWith(RobolectricTestRunner.class)
public class WebEmbedViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private MockWebServer server;

    /**
     * Only the tweet tests start a server, so in the others it stays null.
     */
    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Every stub is a main-frame GET with a gesture and no headers; only the URL varies.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "no connection"; }
        };
    }

    /**
     * Each callback adds one line to calls. handles is what shouldOverrideUrlLoading returns, so a
     * test chooses whether the callbacks take a link.
     */
    private WebCallbacks callbacks(boolean handles) {
        return new WebCallbacks() {
            @Override public void onPageFinished(WebView view, String url) { calls.add("finished " + url); }
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) { calls.add("started " + url); }
            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                calls.add("error");
            }
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                calls.add("link " + url);
                return handles;
            }
        };
    }

    private static void setConsent(boolean given) {
        PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(ConsentHelper.KEY_CONSENT_GIVEN, given).apply();
    }

    @Test
    public void adWebViewLeavesLinksToItselfUnlessCallbacksTakeThem() {
        AdWebView view = new AdWebView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Without callbacks the view does not take the link, which leaves the WebView to load it
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://a/b")));

        view.setWebCallbacks(callbacks(true));
        // Once callbacks are set, the link, the page start, the finish and the error each reach
        // them, in that order.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://a/b")));
        client.onPageStarted(view, "https://a/s", null);
        client.onPageFinished(view, "https://a/f");
        client.onReceivedError(view, request("https://a/e"), error());
        assertEquals(List.of("link https://a/b", "started https://a/s", "finished https://a/f", "error"), calls);
    }

    @Test
    public void embedShowsWhenLoadedInTheThemeAndOpensTappedLinksOutside() {
        EmbedWebView view = new EmbedWebView(activity);
        view.setViewTitle("title");
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        assertEquals("UTF-8", view.getSettings().getDefaultTextEncodingName());
        assertFalse(view.getSettings().getUseWideViewPort());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // The view hides while a page loads and shows once it has finished.
        client.onPageStarted(view, "https://e/1", null);
        assertEquals(View.GONE, view.getVisibility());
        client.onPageFinished(view, "https://e/1");
        assertEquals(View.VISIBLE, view.getVisibility());
        // The background is set on each finish from the theme preference: 0xFFFFFFFF by default,
        // and 0xFF121212 once theme is 1.
        assertEquals(0xFFFFFFFF, shadowOf(view).getBackgroundColor());
        PreferenceHelper.getPreferences(activity).edit().putInt("theme", 1).apply();
        client.onPageFinished(view, "https://e/1");
        assertEquals(0xFF121212, shadowOf(view).getBackgroundColor());
        client.onReceivedError(view, request("https://e/1"), error());
        assertEquals(View.GONE, view.getVisibility());

        // Analytics and the log are cleared so the flush below counts only the taps that follow.
        AnalyticsManager.clear(activity);
        ShadowLog.clear();
        // With no callbacks the view takes the link itself and opens it through an ACTION_VIEW
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://a/b")));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://a/b", opened.getDataString());

        view.setVisibility(View.VISIBLE);
        // With callbacks set, the link and the page start go to them instead: their false is
        // returned, no activity starts and the view stays visible.
        view.setWebCallbacks(callbacks(false));
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://a/c")));
        client.onPageStarted(view, "https://e/2", null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("link https://a/c", "started https://e/2"), calls);

        AnalyticsManager.flush(activity);
        // Both taps count, with and without callbacks, and each is logged as Embed-Default/Tap
        // followed by the title set above.
        long taps = ShadowLog.getLogsForTag("Analytics").stream()
                .filter(l -> l.msg.equals("Embed-Default/Tap/title")).count();
        assertEquals(2, taps);
    }

    @Test
    public void mgidLoadsItsConsentUrlOnceAndOnlyWithConsent() {
        PreferenceHelper.setPreference(activity, MgidConfig.KEY_CONSENT_URL, "https://m/x");
        MgidWebView view = new MgidWebView(activity);
        // Without consent the view stays hidden and loads no URL.
        view.loadForConsent(false);
        assertEquals(View.GONE, view.getVisibility());
        assertNull(shadowOf(view).getLastLoadedUrl());

        setConsent(true);
        view.loadForConsent(false);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("https://m/x", shadowOf(view).getLastLoadedUrl());
        // A second call after another load leaves that URL in place, so the consent URL is loaded
        // only once.
        view.loadUrl("https://other/");
        view.loadForConsent(false);
        assertEquals("https://other/", shadowOf(view).getLastLoadedUrl());

        // true asks for the mid-slot URL, which is not set, so the view hides.
        view.loadForConsent(true);                      // no mid-slot URL
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void mgidIsEligibleOnlyInItsCountriesWithAUrl() {
        PreferenceHelper.setPreference(activity, MgidConfig.KEY_CONSENT_URL, "https://m/x");
        PreferenceHelper.setPreference(activity, MgidConfig.KEY_COUNTRIES, "in,us");
        // With no geo country stored, the view is not eligible even though a URL and a country
        // list exist.
        assertFalse(MgidWebView.isEligible(activity, false));     // country not known

        PreferenceHelper.setPreference(activity, jh.AppConfig.KEY_GEO_COUNTRY, "IN");
        // The stored country IN matches the list entry in, so the match ignores case.
        assertTrue(MgidWebView.isEligible(activity, false));
        assertFalse(MgidWebView.isEligible(activity, true));      // no mid-slot URL

        PreferenceHelper.setPreference(activity, MgidConfig.KEY_COUNTRIES, "us");
        assertFalse(MgidWebView.isEligible(activity, false));
    }

    private RequestManager queueTo(MockWebServer server) {
        // The interceptor sends every request to the local server with its path and query kept, so
        // the oEmbed call reaches MockWebServer whatever host RequestManager builds.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl local = chain.request().url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        }).build();
        return new RequestManager(new RequestQueue(client));
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 250);
    }

    /**
     * Each round sleeps 20 ms so the network side can answer, then runs queued main-looper work,
     * and the loop stops once done holds. At most, 250 rounds sleep about five seconds.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tweetIsFetchedThroughOEmbedAndShownWithConsent() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"html\":\"<blockquote>t</blockquote>\"}"));
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        setConsent(true);
        TwitterEmbedView view = new TwitterEmbedView(activity);

        view.loadTweet("123", queueTo(server));
        assertEquals(View.GONE, view.getVisibility());
        RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
        // The path carries the status URL for id 123, a maxwidth equal to the screen width in
        // pixels, lang=en and align=center.
        assertEquals("/oembed?url=https://twitter.com/twitter/status/123&maxwidth="
                + Resources.getSystem().getDisplayMetrics().widthPixels + "&lang=en&align=center", sent.getPath());
        // The test sleeps and idles the main looper until the HTML has been loaded into the view.
        idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(view).getLastLoadDataWithBaseURL();
        // The response's html field becomes the page data, loaded with the twitter.com base URL as
        // text/html in utf-8.
        assertEquals("https://twitter.com", loaded.baseUrl);
        assertEquals("<blockquote>t</blockquote>", loaded.data);
        assertEquals("text/html", loaded.mimeType);
        assertEquals("utf-8", loaded.encoding);
    }

    @Test
    public void tweetStaysHiddenOnErrorsWithoutConsentOrWithoutId() throws Exception {
        server = new MockWebServer();
        // Responses are served in order: the 500 goes to the first tweet and the body to the
        // second.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"html\":\"<p>x</p>\"}"));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        setConsent(true);
        RequestManager queue = queueTo(server);

        TwitterEmbedView failed = new TwitterEmbedView(activity);
        failed.loadTweet("1", queue);
        server.takeRequest(5, TimeUnit.SECONDS);
        // A condition that never holds runs all 25 rounds, about half a second, because a load
        // that should not happen gives nothing to wait for.
        idleUntil(() -> false, 25);
        assertNull(shadowOf(failed).getLastLoadDataWithBaseURL());
        assertEquals(View.GONE, failed.getVisibility());

        // Without consent the request is still sent, as the count of two below shows, but nothing
        // is loaded.
        setConsent(false);
        TwitterEmbedView noConsent = new TwitterEmbedView(activity);
        noConsent.loadTweet("2", queue);
        server.takeRequest(5, TimeUnit.SECONDS);
        idleUntil(() -> false, 25);
        assertNull(shadowOf(noConsent).getLastLoadDataWithBaseURL());

        // An empty id sends no request.
        new TwitterEmbedView(activity).loadTweet("", queue);
        assertEquals(2, server.getRequestCount());
    }
}
