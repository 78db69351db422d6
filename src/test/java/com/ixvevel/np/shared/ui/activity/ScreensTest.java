/*
 * Robolectric tests for the routing screens. DeeplinkTransitionActivity takes a link from the
 * intent data, the deepLink extra or a flash card's indexed extras. It forwards that link to
 * LanguageMainActvity with publication and language extras and then finishes. The file also covers
 * the launcher's hand-off back to the router, DeeplinkFragmentActivity,
 * FragmentContentActivity.start with its fragment lookup by name, and the privacy web screen. Each
 * test begins with the Hindi publication and language stored and the analytics queue cleared.
 */
package com.ixvevel.np.shared.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixvevel.languages.activity.LanguageMainActvity;
import com.ixvevel.np.shared.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import jh.AppConfig;
import params.PublicationBundleHelper;
import prefs.PreferenceHelper;
import sso.SsoScreenFragment;
import xd.AnalyticsManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void chooseLanguage() {
        PreferenceHelper.setPreference(app, PreferenceHelper.KEY_PUBLICATION_ID, "np_hi");
        PreferenceHelper.setPreference(app, PreferenceHelper.KEY_LANGUAGE_CODE, "hi");
        AnalyticsManager.clear(app);
    }

    /**
     * setup() runs the activity through create, start and resume; idling afterwards runs posted
     * work such as a delayed startActivity before the checks.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each call removes and returns one started activity, or null when none are left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes both AppConfig flags; tests that never call this leave them at their defaults.
     */
    private void routing(boolean enabled, boolean kill) {
        PreferenceHelper.getPreferences(app).edit().putBoolean(AppConfig.KEY_DEEPLINK_ROUTING, enabled)
                .putBoolean(AppConfig.KEY_KILL_ACTIVITY, kill).apply();
    }

    @Test
    public void deeplinkRouterHandsTheLinkToTheLauncherWithThePublication() {
        // With the flags untouched, the forwarded intent takes pubID, langID and the publication
        // from preferences and passes isNotification through. It also sets deffered_handled to
        // true and has no kill or flash-index extras.
        Intent intent = new Intent(app, DeeplinkTransitionActivity.class)
                .putExtra("deepLink", "np://news/7?type=1").putExtra("sectionname", "Top")
                .putExtra("isNotification", true);
        DeeplinkTransitionActivity activity = start(DeeplinkTransitionActivity.class, intent);

        Intent started = nextStarted();
        assertEquals(LanguageMainActvity.class.getName(), started.getComponent().getClassName());
        assertEquals("np://news/7?type=1", started.getStringExtra("deepLink"));
        assertEquals("np_hi", started.getStringExtra("pubID"));
        assertEquals("hi", started.getStringExtra("langID"));
        assertEquals("np_hi", started.getStringExtra(PublicationBundleHelper.KEY_PUBLICATION));
        assertFalse(started.hasExtra("killTheActivity"));
        assertFalse(started.hasExtra("flash_news_current_display_index"));
        assertTrue(started.getBooleanExtra("isNotification", false));
        assertTrue(PreferenceHelper.getPreferences(app).getBoolean("deffered_handled", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routingWithKillTellsTheLauncherAndTheDataUriWins() {
        // With routing and kill enabled, the launcher gets killTheActivity, the data URI is used
        // instead of the deepLink extra, and flash index 2 is copied through.
        routing(true, true);
        Intent intent = new Intent(app, DeeplinkTransitionActivity.class)
                .setData(Uri.parse("np://news/9?type=1")).putExtra("deepLink", "np://other/1")
                .putExtra("flash_news_current_display_index", 2);
        start(DeeplinkTransitionActivity.class, intent);

        Intent started = nextStarted();
        assertEquals("np://news/9?type=1", started.getStringExtra("deepLink"));
        assertTrue(started.getBooleanExtra("killTheActivity", false));
        assertEquals(2, started.getIntExtra("flash_news_current_display_index", -1));
    }

    @Test
    public void homeDeeplinkIsNotForwarded() {
        // A home link is not forwarded as deepLink; its pub query value np_en replaces the stored
        // np_hi and gives langID "en".
        start(DeeplinkTransitionActivity.class, new Intent(app, DeeplinkTransitionActivity.class)
                .putExtra("deepLink", "np://home?type=0&pub=np_en"));

        Intent started = nextStarted();
        assertNull(started.getStringExtra("deepLink"));
        assertEquals("np_en", started.getStringExtra("pubID"));
        assertEquals("en", started.getStringExtra("langID"));
    }

    @Test
    public void stickyCardOpensTheFirstCardLinkAndTracksItsLabel() {
        Intent intent = new Intent(app, DeeplinkTransitionActivity.class)
                .putExtra("flashNewsNotification", true).putExtra("numOfViews", 3)
                .putExtra("deepLink0", "").putExtra("flash_news_ga_label0", "first")
                .putExtra("deepLink1", "np://x").putExtra("flash_news_ga_label1", "second")
                .putExtra("deepLink2", "np://y").putExtra("flash_news_ga_label2", "third");
        start(DeeplinkTransitionActivity.class, intent);

        assertEquals("np://x", nextStarted().getStringExtra("deepLink"));
        assertTrue(AnalyticsManager.getPending().contains("StickyNotificationCard/Tap/second"));
    }

    @Test
    public void fromMainLaunchesTheDeeplinkOrFinishesWithoutAPublication() {
        // The title query parameter of the link is copied into a separate title extra.
        Intent intent = new Intent(app, DeeplinkTransitionActivity.class)
                .putExtra("isFromMain", true).putExtra("deepLink", "np://news/3?title=Hello");
        DeeplinkTransitionActivity activity = start(DeeplinkTransitionActivity.class, intent);
        Intent started = nextStarted();
        assertEquals("np://news/3?title=Hello", started.getStringExtra("deepLink"));
        assertEquals("Hello", started.getStringExtra("title"));
        assertTrue(activity.isFinishing());

        // With an empty publication id nothing is launched, yet the activity still finishes; the
        // copied intent keeps isFromMain.
        PreferenceHelper.setPreference(app, PreferenceHelper.KEY_PUBLICATION_ID, "");
        activity = start(DeeplinkTransitionActivity.class, new Intent(intent).putExtra("deepLink", "np://news/3"));
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherHandsTheFloatingScoreLinkToTheRouter() {
        // The launcher gets the router's class name as its action and the link as its data, which
        // is the shape the floating score sends, and routes it back to the router with isFromMain
        // set.
        Intent intent = new Intent(app, LanguageMainActvity.class)
                .setAction(DeeplinkTransitionActivity.class.getName()).setData(Uri.parse("np://m/1"));
        LanguageMainActvity activity = start(LanguageMainActvity.class, intent);

        Intent routed = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeeplinkTransitionActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("np://m/1", routed.getDataString());
        assertTrue(routed.getBooleanExtra("isFromMain", false));
    }

    @Test
    public void deeplinkFragmentKeepsTheDataLinkOrFinishesWithoutOne() {
        // The data URI becomes the deepLink extra; without data nothing is started and the screen
        // finishes.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("np://news/5"), app, DeeplinkFragmentActivity.class)
                .putExtra("title", "T").putExtra("sectionname", "Top");
        DeeplinkFragmentActivity activity = start(DeeplinkFragmentActivity.class, intent);
        Intent started = nextStarted();
        assertEquals("np://news/5", started.getStringExtra("deepLink"));
        assertEquals("T", started.getStringExtra("title"));
        assertTrue(activity.isFinishing());

        activity = start(DeeplinkFragmentActivity.class, new Intent(app, DeeplinkFragmentActivity.class).putExtra("title", "T"));
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentContentStartsAndLoadsTheNamedFragment() {
        // start copies the bundle into the extras and adds the fragment name, the identifier and
        // FLAG_ACTIVITY_NEW_TASK, which is needed when starting from the application context.
        Bundle args = new Bundle();
        args.putBoolean("sso_login_from_settings", true);
        FragmentContentActivity.start(app, args, "sso_login", 4);
        Intent started = nextStarted();
        assertEquals(FragmentContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sso_login", started.getStringExtra("fragmentName"));
        assertEquals(4, started.getIntExtra("floatingArgsIdentifier", 0));
        assertTrue(started.getBooleanExtra("sso_login_from_settings", false));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Launching that intent adds an SsoScreenFragment tagged with the fragment name and given
        // the same arguments.
        FragmentContentActivity activity = start(FragmentContentActivity.class, started);
        SsoScreenFragment fragment = (SsoScreenFragment) activity.getSupportFragmentManager().findFragmentByTag("sso_login");
        assertEquals("sso_login", fragment.getScreen());
        assertTrue(fragment.requireArguments().getBoolean("sso_login_from_settings"));

        // A null context starts nothing, and an unknown fragment name makes the activity finish.
        FragmentContentActivity.start(null, args, "sso_login", 0);
        assertNull(nextStarted());
        started.putExtra("fragmentName", "unknown");
        assertTrue(start(FragmentContentActivity.class, started).isFinishing());
    }

    @Test
    public void privacyPolicyLoadsTheUrlAndHidesProgressAfterThePage() {
        // The url extra is loaded into the WebView with JavaScript and DOM storage on, and the
        // title is "Privacy Policy".
        PrivacyPolicyActivity activity = start(PrivacyPolicyActivity.class,
                new Intent(app, PrivacyPolicyActivity.class).putExtra("url", "https://www.example.com/privacy"));
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://www.example.com/privacy", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Privacy Policy", activity.getTitle().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());

        View progress = activity.findViewById(R.id.progressbar);
        // The progress bar is still visible right after the page finishes and hidden within 1000
        // ms, so hiding happens after a delay.
        activity.onWebPageStarted(webView, "u", null);
        activity.onWebPageFinished(webView, "u");
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, progress.getVisibility());
    }
}
