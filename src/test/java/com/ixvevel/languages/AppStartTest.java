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

import com.ixvevel.languages.application.LanguagesApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appservices.AppCacheManager;
import base.CacheManager;
import executor.BackgroundExecutor;
import jh.AppConfig;
import xj.AdRequestController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void resetAds() {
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
        app.onStart(ProcessLifecycleOwner.get());
        assertFalse(handler.isInForeground());

        AppConfig.adsEnabled = true;
        app.onStart(ProcessLifecycleOwner.get());
        assertTrue(handler.isInForeground());
        app.onStop(ProcessLifecycleOwner.get());
        assertFalse(handler.isInForeground());
    }

    private static void awaitBackground(Context context) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getInstance(context).execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static NotificationChannelGroup findGroup(List<NotificationChannelGroup> groups, String id, String name) {
        for (NotificationChannelGroup group : groups) {
            if (group.getId().equals(id) && group.getName().toString().equals(name)) {
                return group;
            }
        }
        return null;
    }
}
