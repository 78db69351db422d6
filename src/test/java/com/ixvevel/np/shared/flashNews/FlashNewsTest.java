/*
 * Robolectric tests for the flash-news path, where a worker succeeds at once but the fetch is
 * deferred until SectionManager receives a master feed. That fetch goes to a local MockWebServer,
 * and a good response starts FlashNewsForegroundService. The first test follows the parsed items
 * from the service intent into the notification's tap intent. The second counts how many times a
 * failing fetch is sent. Each test starts a fresh server on a free loopback port and shuts it down
 * afterwards, so queued responses never carry over between tests.
 */
package com.ixvevel.np.shared.flashNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import hh.AdFetchResult;
import hh.MasterFeed;
import managers.SectionManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rj.FlashNewsData;

@RunWith(RobolectricTestRunner.class)
public class FlashNewsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and server.url builds the feed URL from
        // whichever port was chosen.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the worker with empty input data, run attempt 1 and an executor that runs tasks
     * inline on the calling thread; the trailing collaborators stay null.
     */
    private FlashNewsWorkManager worker() {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null);
        return new FlashNewsWorkManager(app, params);
    }

    /**
     * Points the master feed's flash URL at the server's /flash path; the settings value 77 is
     * what the first test later expects as the data timestamp.
     */
    private void masterFeedArrives() {
        SectionManager.getInstance(app).onMasterFeed(new AdFetchResult(null,
                new MasterFeed(server.url("/flash").toString(), null), new AdFetchResult.Config(null),
                new AdFetchResult.Settings(77L, true)));
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 seconds), draining the main looper on each pass
     * so a result posted back from the fetch can start the service; returns null if nothing
     * started.
     */
    private Intent awaitStartedService() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void onlineWorkWaitsForTheMasterFeedAndShowsEightCards() throws Exception {
        // Twelve items are served but eight are expected in the data, so the list must be capped
        // at eight; only item 1 has type 15, and its label is expected as "Video-T1".
        JSONArray items = new JSONArray();
        for (int i = 0; i < 12; i++) {
            items.put(new JSONObject().put("id", "u" + i).put("title", "T" + i).put("deepLink", "np://news/" + i)
                    .put("type", i == 1 ? 15 : 1));
        }
        server.enqueue(new MockResponse().setBody(new JSONObject().put("items", items).toString()));

        // doWork reports success before any master feed exists, and the service only starts after
        // masterFeedArrives, so the fetch waits on the feed rather than running inside doWork.
        assertEquals(ListenableWorker.Result.success(), worker().doWork());
        masterFeedArrives();
        Intent started = awaitStartedService();
        assertNotNull(started);
        assertEquals(FlashNewsForegroundService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isInitialization", false));
        FlashNewsData data = started.getParcelableExtra("flashNotificationData");
        assertEquals(8, data.items.size());
        assertEquals("Video-T1", data.items.get(1).gaLabel);
        assertEquals(Long.valueOf(77L), data.timestamp);

        // Starts the service with the same intent it was launched with, so the foreground
        // notification built from that data can be read back.
        FlashNewsForegroundService service = Robolectric.buildService(FlashNewsForegroundService.class, started)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The tap intent carries the card count plus per-index extras, so index 1 maps to the
        // second item's link and label.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeeplinkTransitionActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(8, tap.getIntExtra("numOfViews", 0));
        assertEquals("np://news/1", tap.getStringExtra("deepLink1"));
        assertEquals("Video-T1", tap.getStringExtra("flash_news_ga_label1"));
    }

    @Test
    public void serverErrorsAreRetriedFourTimes() throws Exception {
        // Six 500 responses are queued, one more than the five requests expected, so a sixth
        // attempt would still get a response and be counted instead of hanging.
        for (int i = 0; i < 6; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        worker().doWork();
        masterFeedArrives();
        // For each expected request, waits up to 100 polls of 20 ms for the count to pass i; five
        // requests means the first try plus four retries.
        for (int i = 0; i < 5; i++) {
            for (int w = 0; w < 100 && server.getRequestCount() <= i; w++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        // About 400 ms of extra idling gives any further retry time to arrive before the count is
        // checked.
        for (int w = 0; w < 20; w++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(5, server.getRequestCount());
        // takeRequest returns the earliest recorded request, which must have gone to the feed's
        // /flash path.
        assertEquals("/flash", server.takeRequest(1, TimeUnit.SECONDS).getPath());
    }
}
