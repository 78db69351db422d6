/*
 * Robolectric tests for WebAppLinkActivity, which turns an opened web page URL into an in-app
 * route. Two RegistryState flags and the intent decide which route is taken. The activity either
 * hands the page to the launcher, or asks a deeplink service built from a template with the
 * version code and msid and opens the link it returns. If the service fails, it falls back to
 * showing the page in PrivacyPolicyActivity. Requests go through a Volley queue backed by OkHttp,
 * so a MockWebServer on this machine stands in for the service.
 */
package com.ixvevel.np.shared.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixvevel.languages.activity.LanguageMainActvity;
import com.ixvevel.np.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import core.RequestManager;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import prefs.PreferenceHelper;
import tracking.SourceTracker;
import xj.DeeplinkDataHolder;
import yf.RegistryState;

@RunWith(RobolectricTestRunner.class)
public class WebAppLinkActivityTest {

    /**
     * The last path segment, 5, is the msid the service request is expected to carry.
     */
    private static final String PAGE = "https://www.example.com/news/5.cms";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The deeplink service of the url template is this machine's local server.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            // Only the scheme, host and port are replaced, so the recorded request keeps the
            // template's path and its msid and v query values.
            HttpUrl local = chain.request().url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        }).build();
        // The queue is installed globally, so tearDown sets it back to null to keep this
        // interceptor out of later tests.
        RequestManager.setRequestQueue(new RequestQueue(client));
        PreferenceHelper.setPreference(app, PreferenceHelper.KEY_PUBLICATION_ID, "np_en");
    }

    @After
    public void tearDown() throws Exception {
        RequestManager.setRequestQueue(null);
        server.shutdown();
    }

    private void flags(boolean deeplinkUrl, boolean publicUrl) {
        PreferenceHelper.getPreferences(app).edit().putBoolean(RegistryState.KEY_DEEPLINK_URL, deeplinkUrl)
                .putBoolean(RegistryState.KEY_PUBLIC_URL, publicUrl).apply();
    }

    private WebAppLinkActivity start(Intent intent) {
        WebAppLinkActivity activity = Robolectric.buildActivity(WebAppLinkActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), draining the main looper so a response
     * delivered from a network thread can start the next screen.
     */
    private Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void templateTakesTheVersionCode() {
        // The template holds v=1, the version code here, and the placeholder msidNumber that is
        // later replaced with a page's msid.
        String url = WebAppLinkActivity.getAppDeeplinkUrl(app);
        assertTrue(url, url.contains("v=1") && url.contains("msid=msidNumber"));
    }

    @Test
    public void publicPageGoesToTheLauncherWithTheLinkHeld() {
        // With both flags off, the launcher gets isFromPublicHtml, the page URI is kept in
        // DeeplinkDataHolder and the source is recorded as WebUrl.
        flags(false, false);
        WebAppLinkActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE), app, WebAppLinkActivity.class));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageMainActvity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isFromPublicHtml", false));
        assertEquals(Uri.parse(PAGE), DeeplinkDataHolder.getData());
        assertEquals(SourceTracker.Source.WebUrl, SourceTracker.getInstance(app).getSource());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resolvedLinkOpensTheServiceDeeplinkWithTheOriginalUrl() throws Exception {
        flags(true, false);
        server.enqueue(new MockResponse().setBody("{\"deeplink\":\"np://a?u=<url>\"}"));
        WebAppLinkActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE), app, WebAppLinkActivity.class));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("5", request.getRequestUrl().queryParameter("msid"));
        assertEquals("1", request.getRequestUrl().queryParameter("v"));
        Intent started = awaitStarted();
        assertEquals(LanguageMainActvity.class.getName(), started.getComponent().getClassName());
        assertEquals("np://a?u=" + PAGE, started.getStringExtra("deepLink"));
        assertEquals("Top", started.getStringExtra("sectionname"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceErrorOpensThePageInTheWebView() throws Exception {
        // With only the public flag on, a 500 from the service sends the page URL to
        // PrivacyPolicyActivity as its url extra.
        flags(false, true);
        server.enqueue(new MockResponse().setResponseCode(500));
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE), app, WebAppLinkActivity.class));

        Intent started = awaitStarted();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE, started.getStringExtra("url"));
    }

    @Test
    public void msidWithoutDataIsRequestedAndNothingFinishesTheScreen() throws Exception {
        // No data URI, just an msid extra: the request carries msid 8 and the returned link is
        // opened as is.
        server.enqueue(new MockResponse().setBody("{\"deeplink\":\"np://b/8\"}"));
        start(new Intent(app, WebAppLinkActivity.class).putExtra("isFromMain", true).putExtra("msid", "8"));
        assertEquals("8", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("msid"));
        assertEquals("np://b/8", awaitStarted().getStringExtra("deepLink"));

        // With neither data nor msid, no request is made, nothing is started and the screen
        // finishes.
        WebAppLinkActivity activity = start(new Intent(app, WebAppLinkActivity.class).putExtra("isFromMain", true));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
