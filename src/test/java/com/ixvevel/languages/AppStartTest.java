/*
 * Checks what LanguagesApplication sets up when Robolectric creates it for each test. This covers
 * two notification channel groups, AppCacheManager as the CacheManager, a foreground flag, cache
 * trimming on process start, and ad lifecycle forwarding gated by AppConfig.adsEnabled. It also
 * covers an on-demand WorkManager configuration that can run the Slike and AndBeyondMedia workers.
 * Static state is reset around the tests: adsEnabled after each test, and the WorkManager
 * singletons and the default uncaught-exception handler inside the one test that touches them.
 */
package com.ixvevel.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ixvevel.languages.application.LanguagesApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appservices.AppCacheManager;
import com.melnoto.andbeyondmedia.sdk.AndBeyondMedia;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.utils.CoreUtilsBase;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import base.CacheManager;
import executor.BackgroundExecutor;
import jh.AppConfig;
import xj.AdRequestController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void resetAds() {
        // adsEnabled is static and survives between tests, and one test turns it on.
        AppConfig.adsEnabled = false;
    }

    @Test
    public void startCreatesChannelGroupsAndRunsInForeground() {
        LanguagesApplication app = (LanguagesApplication) RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannelGroup> groups = nm.getNotificationChannelGroups();
        assertEquals(2, groups.size());
        assertNotNull(findGroup(groups, "com.ixvevel.timesnews_Sticky", "Sticky"));
        assertNotNull(findGroup(groups, "com.ixvevel.timesnews_Listen", "Listen"));
        // The application installs its own cache subclass as the CacheManager singleton.
        assertTrue(CacheManager.getInstance(app) instanceof AppCacheManager);
        assertTrue(app.isInForeground());
        app.setInBackground(true);
        assertFalse(app.isInForeground());
    }

    @Test
    public void processStartTrimsCachesInTheBackground() throws Exception {
        LanguagesApplication app = (LanguagesApplication) RuntimeEnvironment.getApplication();
        AppCacheManager cache = (AppCacheManager) CacheManager.getInstance(app);
        for (int i = 0; i < 16; i++) {
            cache.put("k" + i, i);
        }
        // onStart queues the trim on the background executor, so the assertions wait for it first.
        app.onStart(ProcessLifecycleOwner.get());
        awaitBackground(app);
        // level 3 keeps an eighth: the two most recent entries
        assertNull(cache.get("k13"));
        assertEquals(15, cache.get("k15"));
    }

    @Test
    public void adLifecycleFollowsTheProcessOnlyWithAdsEnabled() {
        LanguagesApplication app = (LanguagesApplication) RuntimeEnvironment.getApplication();
        AdRequestController.LifecycleHandler handler = AdRequestController.getInstance(app).getLifecycleHandler();
        // While adsEnabled is still false, onStart leaves the ad lifecycle handler in the
        // background.
        app.onStart(ProcessLifecycleOwner.get());
        assertFalse(handler.isInForeground());

        AppConfig.adsEnabled = true;
        app.onStart(ProcessLifecycleOwner.get());
        assertTrue(handler.isInForeground());
        app.onStop(ProcessLifecycleOwner.get());
        assertFalse(handler.isInForeground());
    }

    @Test
    public void appGivesWorkManagerItsConfigurationForSlikeAndAndBeyondMedia() throws Exception {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) { // a fresh process: no WorkManager yet
            // Both static WorkManager instances are nulled, so the getInstance call below must
            // initialize on demand. That only works if the application supplies a Configuration;
            // otherwise getInstance throws.
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Fail-fast makes the server answer at once when its queue is empty instead of blocking,
        // so SDK requests that reach it end quickly.
        MockWebServer server = new MockWebServer();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        CoreUtilsBase.setAppBaseURL(server.url("/").toString());
        CoreUtilsBase.setJourneyBaseURL("");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> deaths = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Records exceptions that kill any thread, such as a worker's, so a crash in background
        // work fails the check after the polling. The previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> deaths.add(e));
        try {
            Context app = RuntimeEnvironment.getApplication();
            ConfigLoader.get().init("K", false, false, "6.13.5", (c, e) -> { });
            AndBeyondMedia.initialize(app, server.url("/").toString());
            WorkManager wm = WorkManager.getInstance(app);
            for (String work : new String[]{"SACONFSYNC", "ConfigSetWorker", "CountryDetectionWorker"}) {
                // Each unique work name gets its own 5-second budget and is polled every 5 ms
                // until exactly one WorkInfo exists. The assertion message names any work that
                // never appeared.
                long end = System.currentTimeMillis() + 5000;
                while (wm.getWorkInfosForUniqueWork(work).get().size() != 1) {
                    assertTrue(work, System.currentTimeMillis() < end);
                    Thread.sleep(5);
                }
            }
            // Having the work enqueued is not enough: no thread may have died while the SDKs
            // initialized.
            assertTrue(deaths.toString(), deaths.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            server.shutdown();
        }
    }

    /**
     * Submits a latch countdown to the background executor and waits up to 5 seconds for it. The
     * trim test relies on this task running after the work that onStart queued.
     */
    private static void awaitBackground(Context context) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getInstance(context).execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Matches on both id and name, and returns null when nothing matches so that assertNotNull
     * reports the missing group.
     */
    private static NotificationChannelGroup findGroup(List<NotificationChannelGroup> groups, String id, String name) {
        for (NotificationChannelGroup group : groups) {
            if (group.getId().equals(id) && group.getName().toString().equals(name)) {
                return group;
            }
        }
        return null;
    }
}
