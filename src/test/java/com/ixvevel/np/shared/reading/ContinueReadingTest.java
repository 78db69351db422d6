/*
 * Robolectric tests for continue reading. updateProgress saves or removes an article's title, link
 * and type in shared preferences depending on the values passed. The worker turns the saved
 * notification entry into a single notification and then clears that entry, so a second run posts
 * nothing new.
 */
package com.ixvevel.np.shared.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.ixvevel.languages.activity.LanguageMainActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

import og.ContentItem;
import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ContinueReadingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return PreferenceHelper.getPreferences(app);
    }

    /**
     * Worker parameters mirror the flash-news test: empty input, run attempt 1 and an inline
     * executor.
     */
    private ContinueReadingWorkManager worker() {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null);
        return new ContinueReadingWorkManager(app, params);
    }

    @Test
    public void progressIsSavedForTheNotificationAndTheWidget() {
        // Traced outcomes: arguments 70 and 60 save nothing, and 30 and 60 with a null id save
        // nothing; 30 and 60 with this item save the entries.
        ContentItem item = new ContentItem("12", "Story", "https://www.example.com/i.jpg", null, 2);
        ContinueReadingWorkManager.Companion.updateProgress(app, 70, 60, item);
        assertFalse(prefs().contains("continueReadingTitleWidget"));
        ContinueReadingWorkManager.Companion.updateProgress(app, 30, 60, new ContentItem(null, "Story", null, null, 0));
        assertFalse(prefs().contains("continueReadingTitleWidget"));

        ContinueReadingWorkManager.Companion.updateProgress(app, 30, 60, item);
        assertEquals("Story", prefs().getString("continueReadingTitleNotification", null));
        // The item has no deep link, so the widget link is built from id 12 in both the path and
        // the msid query, and its last field, 2, is stored as the plus type.
        assertEquals("np://article/12?msid=12", prefs().getString("continueReadingDeeplinkWidget", null));
        assertEquals(2, prefs().getInt("continueReadingPlusTypeWidget", 0));

        // With 100 as the second value the widget entries are removed while the notification title
        // stays.
        ContinueReadingWorkManager.Companion.updateProgress(app, 30, 100, item);
        assertFalse(prefs().contains("continueReadingTitleWidget"));
        assertTrue(prefs().contains("continueReadingTitleNotification"));
    }

    @Test
    public void workPostsTheSavedNotificationOnce() {
        // The publication id is stored before the work runs.
        PreferenceHelper.setPreference(app, PreferenceHelper.KEY_PUBLICATION_ID, "np_en");
        ContinueReadingWorkManager.Companion.updateProgress(app, 30, 60, new ContentItem("5", "Story", null, "np://news/5", 0));

        // One notification is posted with the saved title; its tap opens the launcher with the
        // item's own deep link and the section "Continue Reading", and the saved title is then
        // cleared.
        assertEquals(ListenableWorker.Result.success(), worker().doWork());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Story", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LanguageMainActvity.class.getName(), open.getComponent().getClassName());
        assertEquals("np://news/5", open.getStringExtra("deepLink"));
        assertEquals("Continue Reading", open.getStringExtra("sectionname"));
        assertNull(prefs().getString("continueReadingTitleNotification", null));

        // The second run finds no saved title, so the count stays at one.
        assertEquals(ListenableWorker.Result.success(), worker().doWork());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
