/*
 * Robolectric tests of MrecPlusLayout cover several behaviours: when a session is enabled under
 * the MREC-plus settings, how many ad requests a refresh makes, how the ad closes by timer or by
 * its close icon, and which view clicks reach the host activity. setUp resets the stored daily
 * count and the preferences, turns ads on and routes every AdLoader load into the loaders list, so
 * an ad appears only when a test delivers it by hand. tearDown undoes the ads flag, load handler,
 * settings and session state, because that state is static and outlives a single test. Each test
 * sets its settings first and then builds a layout through eligibleLayout.
 */
package com.ixvevel.np.shared.ui.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.SharedBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jh.AppConfig;
import managers.MrecPlusSettings;
import managers.SectionManager;
import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MrecPlusLayoutTest {

    /**
     * Records each onMrecPlusStateChanged value, so a test can see which clicks were reported to
     * the screen and with what flag.
     */
    public static class HostActivity extends SharedBaseActivity {
        final List<Boolean> states = new ArrayList<>();

        @Override
        public void onMrecPlusStateChanged(boolean shown) {
            states.add(shown);
        }
    }

    private final List<AdLoader> loaders = new ArrayList<>();
    private HostActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        prefs = PreferenceHelper.getPreferences(activity);
        // saveDailyCount runs before the clear, so whatever it writes is wiped and the daily count
        // starts every test at 0.
        MrecPlusLayout.Companion.saveDailyCount(activity);
        prefs.edit().clear().putInt("mrecPlusDailyCount", 0).apply();
        AppConfig.adsEnabled = true;
        // Loads are captured, not served: a captured loader stays pending until
        // deliverAdManagerAdView is called on it.
        AdLoader.setLoadHandler((loader, request) -> loaders.add(loader));
    }

    @After
    public void tearDown() {
        // The reset order mirrors setUp: no handler, ads off, no settings, and session state back
        // to -1, the value checkSession gives when there are no settings.
        AdLoader.setLoadHandler(null);
        AppConfig.adsEnabled = false;
        SectionManager.getInstance(activity).setMrecPlusSettings(null);
        MrecPlusLayout.setSessionEnabled(-1);
    }

    /**
     * Only the ad unit "/mrec-plus" and the 150 height are fixed here. The tests show closeAfter
     * counts seconds, since 10 closes the ad after ten seconds of idling.
     */
    private void settings(int closeAfter, int sessionGap, int sessionCap) {
        SectionManager.getInstance(activity).setMrecPlusSettings(
                new MrecPlusSettings("/mrec-plus", closeAfter, 150, null, sessionGap, sessionCap, 5));
    }

    private MrecPlusLayout eligibleLayout() {
        // The session check runs before the layout is built, so the new layout starts inside an
        // already decided session.
        MrecPlusLayout.Companion.checkSession(activity, true);
        MrecPlusLayout layout = new MrecPlusLayout(activity, null);
        activity.setContentView(layout);
        return layout;
    }

    @Test
    public void aNewSessionIsEnabledOnlyWhenEligible() {
        // With gap 0 and cap 1 the session is enabled (1) and the session count is stored as 0.
        // With gap 10 and a stored count of 3, the check raises the count to 4 and disables the
        // session (0).
        settings(0, 0, 1);
        MrecPlusLayout.Companion.checkSession(activity, true);
        assertEquals(1, MrecPlusLayout.getSessionEnabled());
        assertEquals(0, prefs.getInt("mrecPlusSessionCount", -1));

        settings(0, 10, 1);
        prefs.edit().putInt("mrecPlusSessionCount", 3).apply();
        MrecPlusLayout.Companion.checkSession(activity, true);
        assertEquals(0, MrecPlusLayout.getSessionEnabled());
        assertEquals(4, prefs.getInt("mrecPlusSessionCount", -1));

        SectionManager.getInstance(activity).setMrecPlusSettings(null);
        MrecPlusLayout.Companion.checkSession(activity, true);
        assertEquals(-1, MrecPlusLayout.getSessionEnabled());
    }

    @Test
    public void requestsTheAdAndShowsItWhenItComes() {
        settings(0, 0, 1);
        MrecPlusLayout layout = eligibleLayout();
        // The second refresh comes while the first request is still pending and asks for nothing,
        // so exactly one loader is captured.
        layout.refreshAd(true);
        layout.refreshAd(true);
        assertEquals(1, loaders.size());
        assertEquals("/mrec-plus", loaders.get(0).getAdUnitId());

        // Delivery is posted to the main looper, so idling is needed before the ad sits in
        // adParentView, sized to the 150 height from settings.
        loaders.get(0).deliverAdManagerAdView(new AdManagerAdView(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, layout.getVisibility());
        ViewGroup parent = layout.findViewById(R.id.adParentView);
        assertEquals(1, parent.getChildCount());
        assertEquals(150, parent.getLayoutParams().height);
    }

    @Test
    public void noFillLetsTheNextRefreshAskAgain() {
        settings(0, 0, 1);
        // The first request is made with no handler, so it is not captured. After the looper
        // idles, the next refresh issues a new request, which is the only one recorded.
        AdLoader.setLoadHandler(null);
        MrecPlusLayout layout = eligibleLayout();
        layout.refreshAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        AdLoader.setLoadHandler((loader, request) -> loaders.add(loader));
        layout.refreshAd(true);
        assertEquals(1, loaders.size());

        // A refresh with false hides the layout.
        layout.refreshAd(false);
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void closesAfterItsTimeAndCountsTheImpression() {
        settings(10, 0, 1);
        MrecPlusLayout layout = eligibleLayout();
        layout.refreshAd(true);
        loaders.get(0).deliverAdManagerAdView(new AdManagerAdView(activity));
        // Idling for exactly the closeAfter of 10 seconds removes the ad view and hides the
        // layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
        // The session cap of 1 is reached, so the next page asks for nothing, and a refresh
        // does not bring the closed ad back.
        layout.onPageChanged(0);
        layout.refreshAd(true);
        assertEquals(1, loaders.size());
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void theCloseIconClosesAndOnlyTaggedViewsTellTheScreen() {
        // A cap of 2 leaves room for a second request after the close icon hides the first ad and
        // the page changes.
        settings(0, 0, 2);
        MrecPlusLayout layout = eligibleLayout();
        layout.refreshAd(true);
        loaders.get(0).deliverAdManagerAdView(new AdManagerAdView(activity));
        shadowOf(Looper.getMainLooper()).idle();
        layout.findViewById(R.id.closeIcon).performClick();
        assertEquals(View.GONE, layout.getVisibility());
        layout.onPageChanged(0);
        assertEquals(2, loaders.size());

        View plain = new View(activity);
        // A click on an untagged view reports nothing. After setTagForMrecPlus, the same click
        // reports false to the host, giving the single entry in states.
        MrecPlusLayout.handleViewClick(plain, true);
        MrecPlusLayout.setTagForMrecPlus(plain);
        MrecPlusLayout.handleViewClick(plain, true);
        assertEquals(List.of(false), activity.states);
        // A click on an untagged view built from the application context adds no entry either.
        MrecPlusLayout.handleViewClick(new View(activity.getApplicationContext()), false);
        assertTrue(activity.states.size() == 1);
    }
}
