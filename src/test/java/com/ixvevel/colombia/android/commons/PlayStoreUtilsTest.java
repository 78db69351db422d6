/*
 * Checks PlayStoreUtils against Robolectric's shadow package manager. An app counts as installed
 * once it is registered, and as launchable only once a MAIN/LAUNCHER activity exists for it. The
 * test also checks the market intent's URI, its NEW_TASK flag for each context type, and the web
 * fallback when nothing handles the market scheme.
 */
package com.ixvevel.colombia.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers the package with the shadow package manager so that installed-app lookups find it.
     * The ApplicationInfo carries the same package name.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedAndLaunchableApps() {
        assertFalse(PlayStoreUtils.isAppInstalled(app, "a.b"));
        assertFalse(PlayStoreUtils.launchApp(app, "a.b"));
        install("a.b");
        // Being installed is not enough to launch: the launcher activity is added below, and only
        // then is launchApp expected to succeed.
        assertTrue(PlayStoreUtils.isAppInstalled(app, "a.b"));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("a.b");
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName("a.b", "a.b.Main");
        // Declares a.b.Main with a MAIN/LAUNCHER filter so that a launch intent for the package
        // can resolve to it.
        spm.addActivityIfNotPresent(launcher);
        spm.addIntentFilterForActivity(launcher, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        assertTrue(PlayStoreUtils.launchApp(app, "a.b"));
        assertEquals("a.b", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void opensTheStoreOrFallsBackToTheWebPage() {
        PlayStoreUtils.openAppInPlayStore(app, "a.b");
        Intent market = shadowOf(app).getNextStartedActivity();
        // The market link carries the package as id, plus inline=true.
        assertEquals(Uri.parse("market://details?id=a.b&inline=true"), market.getData());
        // An Application context has no task, so the intent must carry NEW_TASK. When started from
        // an Activity it must not, as the next check shows.
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayStoreUtils.openAppInPlayStore(activity, "a.b");
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only a web browser is there: the market link has no handler.
        shadowOf(app).checkActivities(true);
        // With activity checking on, an intent that resolves to no activity throws
        // ActivityNotFoundException. That leaves only the http VIEW filter declared below to take
        // the fallback.
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
        spm.addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        spm.addIntentFilterForActivity(browser, http);

        // The explicit variant falls back to the http store page for the same package id.
        PlayStoreUtils.openAppInPlayStoreExplicitly(app, "a.b");
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=a.b"),
                shadowOf(app).getNextStartedActivity().getData());
    }
}
